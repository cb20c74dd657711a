package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;

import java.util.EnumMap;

/**
 * Reports responses back to clients. This class is responsible for calling onResponse method
 * of application's configured implementation of DeviceResponseHandler.
 */
final class ResponseDispatcher implements Runnable {

	/**
	 * Reference to application's configured implementation of DeviceResponseHandler.
	 */
    private DeviceResponseHandler deviceResponseHandler;
    
    /**
     * Map of parameter values to be dispatched to application.
     */
    private EnumMap responseMap;
  
    /*
	 * Class constructor - with device response handler and response map values.
	 */
    ResponseDispatcher(LandiReader landiReader, DeviceResponseHandler deviceResponseHandler,
    		EnumMap responseMap) {
        
    	this.deviceResponseHandler = deviceResponseHandler;
        this.responseMap = responseMap;
    }

    @Override
	public final void run() {
    	
        // With a null handler the response is dropped silently. The map is handed over without
        // copying, so the caller should not change it after posting.
        if (deviceResponseHandler != null) {
            deviceResponseHandler.onResponse(responseMap);
        }
    }
}
