package com.ralnoro.mpos.android.contract;

/**
 * Called once Bluetooth discovery ends, so the found devices can be read.
 */
public interface IDeviceHandler {
    /**
     * callback when bluetooth discovery is completed for getting bluetooth devices.
     */
    void discoveryComplete();
}
