package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;

/**
 * Notifies clients about device connect/disconnect and errors.
 */

final class ConnectionStatusNotifier implements Runnable {

    /**
     * Error message; null if there was no error.
     */
    private String message;
    
    /**
     * flag to track open device success/failure
     */
    private boolean connected;
    
    /**
     * Reference to client app's configured implementation of DeviceStatusHandler interface.
     */
    private DeviceStatusHandler deviceStatusHandler;
    
    ConnectionStatusNotifier(LandiReader landiReader, String errorMessage, boolean connected,
    		DeviceStatusHandler deviceStatusHandler) {
        this.message = errorMessage;
        this.connected = connected;
        this.deviceStatusHandler = deviceStatusHandler;
    }
    
    @Override
	public final void run() {
        // A non-null message means failure, and clients get onDisconnected() before onError().
        // deviceStatusHandler must be non-null, since unlike the dispatchers this class does not
        // check it.
        if(message == null) {
        	if (connected)
        		deviceStatusHandler.onConnected();
        	else
        		deviceStatusHandler.onDisconnected();
        }
        else{
        	deviceStatusHandler.onDisconnected();
        	deviceStatusHandler.onError(message);
        }
    }
}
