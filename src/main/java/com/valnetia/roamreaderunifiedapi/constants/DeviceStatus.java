package com.valnetia.roamreaderunifiedapi.constants;

public enum DeviceStatus {
    STATE_IDLE
}
