/*
 * Maps the integer results of opening a Landi device to named constants.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

/**
 * Wraps meaningful constants for the landi open device result.
 */
enum OpenDeviceResult {
    OPEN_DEVICE_AUDIO_RECORDFAILED(2),
    OPEN_DEVICE_AUDIO_TRACK_FAILED(1),
    OPEN_DEVICE_FAILED(-1),
    OPEN_DEVICE_FAILED_2(-2),
    OPEN_DEVICE_FAILED_3(-3),
    OPEN_DEVICE_SHAKE_FAILED(3),
    OPEN_DEVICE_SUCCESS(0),
    UNKNOWN(99);

    private final int code;

    OpenDeviceResult(int landi) {
        code = landi;
    }

    /**
     * Scans the values in turn; a code with no constant, such as 7, yields UNKNOWN, as does 99.
     */
    static OpenDeviceResult fromCode(int expected) {
        for (OpenDeviceResult next : OpenDeviceResult.values()) {
            if (expected == next.code) {
                return next;
            }
        }
        return UNKNOWN;
    }
}
