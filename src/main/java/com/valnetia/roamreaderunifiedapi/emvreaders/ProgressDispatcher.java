package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

/**
 * Notifies clients about non-error messages. This class is responsible for calling onProgress
 * method of application's configured implementation of DeviceResponseHandler.
 */
final class ProgressDispatcher implements Runnable {

	/**
	 * Status to be posted to client.
	 */
    private ProgressMessage progressMessage;
    
    /**
     * Message description / supplementary data in form of String, to be posted to client.
     */
    private String message;
    
    /**
	 * Reference to application's configured implementation of DeviceResponseHandler.
	 */
	private DeviceResponseHandler deviceResponseHandler;
    
	/**
	 * The LandiReader argument is not kept; only the handler, status and message are stored, and
	 * they are passed through unchanged.
	 */
	ProgressDispatcher(LandiReader landiReader, DeviceResponseHandler deviceResponseHandler,
    		ProgressMessage progressMessage, String message) {
    	
        this.deviceResponseHandler = deviceResponseHandler;
        this.progressMessage = progressMessage;
        this.message = message;
    }

    /**
     * Passes the progress message to the handler, if there is one.
     */
    @Override
	public final void run() {
    	
    	// With no handler the progress is dropped without error; message may be null and reaches
    	// onProgress as is.
    	if (deviceResponseHandler != null) {
    		deviceResponseHandler.onProgress(progressMessage, message);
    	}
    }
}
