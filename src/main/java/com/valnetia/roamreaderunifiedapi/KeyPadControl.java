/*
 * Abstract base for a reader's PIN keypad. Subclasses implement the two PIN prompts and the
 * key-click timing, and each reports through a DeviceResponseHandler. The base class only stores
 * the PIN_TYPE a caller records with setPinType.
 */
package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;

/**
 * The reader's PIN keypad. The kind of the last PIN prompt tells how its answer is read.
 */
public abstract class KeyPadControl {

    public enum PIN_TYPE {
        TDES_BLOCK_PIN,
        MASTER_SESSION_PIN
    }

    /**
     * Null until setPinType is first called; nothing in this class sets it from a prompt.
     */
    private PIN_TYPE pinType;

    public void setPinType(PIN_TYPE pinType) {
        this.pinType = pinType;
    }

    public PIN_TYPE getPinType() {
        return pinType;
    }

    public abstract void promptPinMasterSessionKeyWithEncryptedPAN(LanguageCode code, String masterSessionPinKSN,
            String masterSessionKCVPIN, String trackData, boolean flag, int timeout, DeviceResponseHandler handler);

    /**
     * Differs from the master-session prompt only by the extra maxPINLength, which is passed as a
     * String.
     */
    public abstract void promptPinTDESBlockWithEncryptedPAN(LanguageCode code, String masterSessionPinKSN,
            String masterSessionKCVPIN, String trackData, String maxPINLength, boolean flag, int timeout,
            DeviceResponseHandler handler);

    public abstract void setClickFrequency(int pressDelay, int releaseDelay, DeviceResponseHandler handler);
}
