/*
 * Stand-in for the BBPOS swiper SDK (not the maker's code). The swiper is a device that can't be
 * had here, so this plays it plainly: createInstance keeps the listener, the device is present
 * once plugDevice is called, startSwiper reports waiting and then the swipe queued with
 * queueSwipe (its decoded map) or the error queued with queueDecodeError, getSwiperKsn answers
 * the KSN set with setKsn, and stopSwiper and deleteSwiper end it. Like the device, it answers
 * on the main thread after the call returns.
 */
package com.bbpos.swiper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;

public class SwiperController {

    public enum SwiperControllerState {
        STATE_IDLE,
        STATE_WAITING_FOR_CARD_SWIPE
    }

    public enum DecodeResult {
        DECODE_SWIPE_FAIL,
        DECODE_TAP_FAIL,
        DECODE_CRC_ERROR,
        DECODE_COMM_ERROR,
        DECODE_CARD_NOT_SUPPORTED
    }

    public interface SwiperStateChangedListener {
        void onCardSwipeDetected();

        void onDecodeCompleted(HashMap<String, String> decodeData);

        void onDecodeError(DecodeResult decodeResult);

        void onDevicePlugged();

        void onDeviceUnplugged();

        void onError(String message);

        void onGetKsnCompleted(String ksn);

        void onInterrupted();

        void onNoDeviceDetected();

        void onSwiperHere(boolean isHere);

        void onTimeout();

        void onWaitingForCardSwipe();

        void onWaitingForDevice();
    }

    private static SwiperController instance;
    private static boolean devicePresent;
    private static String ksn = "";
    private static String firmwareVersion = "";
    /** Each entry is a decoded swipe (a HashMap) or a DecodeResult. */
    private static final Deque<Object> swipes = new ArrayDeque<Object>();

    private final SwiperStateChangedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SwiperControllerState state = SwiperControllerState.STATE_IDLE;

    private SwiperController(SwiperStateChangedListener listener) {
        this.listener = listener;
    }

    public static String getSwiperAPIVersion() {
        // Returns a fixed text in this stub, whereas the BBPOS SDK reports its own API version.
        return "stand-in";
    }

    public static void createInstance(Context context, SwiperStateChangedListener listener) {
        instance = new SwiperController(listener);
    }

    public static SwiperController getInstance() {
        return instance;
    }

    /** The packed form of an encrypted track: "$formatID$encTrack$partialTrack". */
    public static String packEncTrackData(String formatID, String encTrack, String partialTrack) {
        return "$" + formatID + "$" + encTrack + "$" + partialTrack;
    }

    public static void plugDevice() {
        devicePresent = true;
        if (instance != null) {
            instance.post(new Runnable() {
                public void run() {
                    instance.listener.onDevicePlugged();
                }
            });
        }
    }

    public static void queueSwipe(HashMap<String, String> decodeData) {
        swipes.add(decodeData);
    }

    public static void queueDecodeError(DecodeResult decodeResult) {
        swipes.add(decodeResult);
    }

    public static void setKsn(String value) {
        ksn = value;
    }

    public static void setFirmwareVersion(String value) {
        firmwareVersion = value;
    }

    public static void reset() {
        instance = null;
        devicePresent = false;
        ksn = "";
        firmwareVersion = "";
        swipes.clear();
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * This setter and the next three do nothing in this stub, whereas the BBPOS SDK applies these
     * settings to the swiper.
     */
    public void setDetectDeviceChange(boolean detect) {
    }

    public void setFskRequired(boolean required) {
    }

    public void setSwipeTimeout(int seconds) {
    }

    public void setChargeUpTime(double seconds) {
    }

    public void setKsnChargeUpTime(double seconds) {
    }

    public SwiperControllerState getSwiperState() {
        return state;
    }

    public boolean isDevicePresent() {
        return devicePresent;
    }

    public void isSwiperHere() {
        final boolean here = devicePresent;
        post(new Runnable() {
            public void run() {
                listener.onSwiperHere(here);
            }
        });
    }

    public void startSwiper() {
        state = SwiperControllerState.STATE_WAITING_FOR_CARD_SWIPE;
        post(new Runnable() {
            public void run() {
                listener.onWaitingForCardSwipe();
                final Object swipe = swipes.poll();
                if (swipe == null) {
                    return;
                }
                state = SwiperControllerState.STATE_IDLE;
                if (swipe instanceof DecodeResult) {
                    listener.onDecodeError((DecodeResult) swipe);
                } else {
                    listener.onCardSwipeDetected();
                    listener.onDecodeCompleted((HashMap<String, String>) swipe);
                }
            }
        });
    }

    public void stopSwiper() {
        if (state == SwiperControllerState.STATE_WAITING_FOR_CARD_SWIPE) {
            state = SwiperControllerState.STATE_IDLE;
            post(new Runnable() {
                public void run() {
                    listener.onInterrupted();
                }
            });
        }
    }

    public void deleteSwiper() {
        state = SwiperControllerState.STATE_IDLE;
        if (instance == this) {
            instance = null;
        }
    }

    public void getSwiperKsn() {
        final String value = ksn;
        post(new Runnable() {
            public void run() {
                listener.onGetKsnCompleted(value);
            }
        });
    }

    public String getSwiperFirmwareVersion() {
        return firmwareVersion;
    }
}
