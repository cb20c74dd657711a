/*
 * Callbacks for a reader's connection, disconnection and errors.
 */
package com.valnetia.roamreaderunifiedapi.callback;

public interface DeviceStatusHandler {

    void onConnected();

    void onDisconnected();

    void onError(String message);
}
