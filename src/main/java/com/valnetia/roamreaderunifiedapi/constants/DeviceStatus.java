package com.valnetia.roamreaderunifiedapi.constants;

import com.bbpos.swiper.SwiperController;

public enum DeviceStatus {
    STATE_IDLE;

    /** The status of a swiper in the given state; null while it is busy. */
    public static DeviceStatus getReaderState(SwiperController.SwiperControllerState state) {
        return state == SwiperController.SwiperControllerState.STATE_IDLE ? STATE_IDLE : null;
    }
}
