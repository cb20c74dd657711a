package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.os.AsyncTask;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

/**
 * Async task implementation for closing device (CommunicationManagerBase instance). This class
 * closes the device in the background, then notifies clients about the disconnection and, after
 * an error on the audio jack, calls LandiReader's initialize() again.
 */
final class CloseDeviceTask extends AsyncTask {

	/**
	 * Error message in case of an error/failure; null otherwise.
	 */
	private String errorMessage = null;
	
	/**
	 * Self reference.
	 */
	private LandiReader self = null;
	
	/*
	 * Class constructor - with LandiReader instance and error message string to be posted to
	 * clients.
	 */
	CloseDeviceTask(LandiReader landiReader, String errorMessage) {
		super();
		
		this.self = landiReader;
		this.errorMessage = errorMessage;
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	@Override
	protected Object doInBackground(Object... params) {
	    
		// This runs on a worker thread. The device is closed before the audio path is released,
		// and closeAudio() applies only to the audio jack.
		self.closeDevice();
		
	    if (self.getDeviceCommunicationChannel() ==
	    		CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK) {
    		
	    	self.closeAudio();
    	}
	    
    	// Marking the status failed after the close makes isReady() report false from here on.
    	self.deviceStatus = OpenDeviceResult.OPEN_DEVICE_FAILED;
	    LogUtils.write("LandiReader", "CloseDeviceTask::doInBackground::deviceStatus::" +
	    		self.deviceStatus);
	    
	    return true;
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Object result) {
		
		// This runs on the UI thread. The error text reaches clients only when
		// isWaitingForCardSwipe is set; otherwise they see a plain disconnect.
		LogUtils.write("LandiReader", "CloseDeviceTask::onPostExecute::isHeadsetPluggedIn::" +
				self.isWaitingForCardSwipe);
		
		// push a device status event to clients - if headset is plugged in then we need to post an
		// error code to clients, i.e. the device failed to open
		self.postDeviceStatusOnUiThread(self.currentDeviceStatusHandler, false,
				self.isWaitingForCardSwipe ? errorMessage : null);
		
		// Only an error on the audio jack triggers a reopen through initialize(), with the same
		// context and handler. A null message never does.
		if (errorMessage != null && self.getDeviceCommunicationChannel() ==
				CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK) {
			
			// try to open the device again by calling initialize()
			self.initialize(self.context, self.currentDeviceStatusHandler);
		}
	}
}
