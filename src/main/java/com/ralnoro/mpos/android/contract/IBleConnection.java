package com.ralnoro.mpos.android.contract;

/**
 * Reports a Bluetooth connection attempt as a success flag plus output text.
 */
public interface IBleConnection {
    /**
     * callback for get ble connection status and output.
     *
     * @param bleConnectionSimpleCode
     * @param bleConnectionOutput
     */
    void processBleconnection(Boolean bleConnectionSimpleCode, String bleConnectionOutput);
}
