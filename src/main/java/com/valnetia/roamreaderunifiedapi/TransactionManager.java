package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;

import java.util.Map;

/**
 * Card transactions: EMV commands keyed by Parameter, and the magnetic swipe.
 */
public interface TransactionManager {

    /** The map holds Parameter.Command and the command's parameters. */
    void sendCommand(Map parameters, DeviceResponseHandler handler);

    void waitForMagneticCardSwipe(DeviceResponseHandler handler);

    void stopWaitingForMagneticCardSwipe();
}
