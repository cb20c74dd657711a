package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.landicorp.emv.comm.api.AudioJackManager;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.TransactionManager;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

/**
 * Implementation of LandiReader for RP350x devices, which have no DisplayControl and no
 * KeyPadControl and communicate over the audio jack.
 */
public final class RP350XDeviceManager extends LandiReader implements DeviceManager, TransactionManager {

	/**
	 * Self reference.
	 */
	private static DeviceManager instance = null;
	
	/**
	 * Default constructor.
	 */
	private RP350XDeviceManager() {
		// The version string comes from the Landi library and is logged only when the single
		// instance is first created.
		LogUtils.write("RP350XDeviceManager", "RP350x API version::" + CommunicationManagerBase.getLibVersion());
	}
	
	/**
	 * Global point of access for DeviceManager instance.
	 * 
	 * @return DeviceManager instance
	 */
	public static DeviceManager getInstance() {
		
		// Lazily creates the one shared instance; every later call returns the same object, so
		// state set by initialize() is shared by all callers.
		if (instance == null) {
			instance = new RP350XDeviceManager();
		}
		
		return instance;
	}
	
	/**
	 * This method generates a beep action from the device.
	 * 
	 * @param deviceResponseHandler
	 * 		configured implementation of DeviceResponseHandler
	 */
	public void generateBeep(DeviceResponseHandler deviceResponseHandler) {
		
		// initialize() must have run first, since it is what sets mCommManager for the send below.
		final LandiCommandHandler commandHandler = new LandiCommandHandler
				(this, deviceResponseHandler);
		
		LandiCommandSender commandSender = new LandiCommandSender(
				Command.GenerateBeep, getGenerateBeepCommand(), mTimeout);
		
		getActivatedDeviceIdentifier();
		commandSender.send(mCommManager, commandHandler);
	}
	
	/**
	 * Reads device capabilities.
	 * 
	 * @param deviceResponseHandler
	 * 		configured implementation of DeviceResponseHandler
	 */
	public void getDeviceCapabilities(DeviceResponseHandler deviceResponseHandler) {
		
		final LandiCommandHandler commandHandler = new LandiCommandHandler
				(this, deviceResponseHandler);
		
		LandiCommandSender commandSender = new LandiCommandSender(
				Command.ReadCapabilities, getReadCapabilitiesCommand(), mTimeout);
		
		getActivatedDeviceIdentifier();
		commandSender.send(mCommManager, commandHandler);
	}
	
	/**
	 * Method to fetch and return the DeviceType corresponding to current implementation. In this
	 * case value will always be RP350x.
	 * 
	 * @return DeviceType
	 * 		DeviceType instance. Value will always be RP350x. 
	 * @see DeviceType
	 */
	public DeviceType getType() {
		return DeviceType.RP350x;
	}

	/**
	 * Initialize the EMV reader. This method registers a BroadcastReceiver, which will
	 * notify on headset plug/unplug.
	 * 
	 * @param context
	 * 		application's current Context
	 * @param deviceStatusHandler
	 * 		configured implementation of DeviceStatusHandler
	 * 
	 * @return boolean 
	 * 		status of initialize call, always true
	 * 
	 * @see DeviceStatusHandler	 
	 */
	public boolean initialize(
			Context context,
			DeviceStatusHandler deviceStatusHandler) {
		
		// A receiver can only be unregistered from the Context it was registered on, so the old
		// registration is dropped before this.context is replaced; a second initialize() would
		// otherwise leave the first one behind.
		LogUtils.write("RP350XDeviceManager", "initialize");
		
		// unregister for headset plug in/out system events, so that the new context is used
		// further.
		if (this.context != null && isRegisteredForHeadsetPlugStateUpdates) {
			this.context.unregisterReceiver(mHeadsetPlugStateReceiver);
		}
		
		// The application Context is kept rather than the caller's, so the receiver and the audio
		// jack manager are not tied to one Activity.
		this.context = context.getApplicationContext();
		currentDeviceStatusHandler = deviceStatusHandler;
		
		// raise app volume
		raiseVolume();
		
		// get the audio jack communication manager.
		mCommManager = AudioJackManager.getInstance(RP350XDeviceManager.this.context);
		
		// define and register for device's headset plugged/unplugged system events.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		// AUDIO_BECOMING_NOISY is broadcast when audio output is about to leave the headset, which
		// gives an early unplug signal alongside ACTION_HEADSET_PLUG.
		filter.addAction("android.media.AUDIO_BECOMING_NOISY");
		
		this.context.registerReceiver(mHeadsetPlugStateReceiver, filter);
		isRegisteredForHeadsetPlugStateUpdates = true;
		
		isInitialized = true;
		
		return true;
	}
	
	/**
	 * Release EMV reader resources - closes the device and unregisters the BroadcastReceiver.
	 */
	public boolean release() {
		
		LogUtils.write("RP350XDeviceManager", "release");
		
		// Any failure while closing or unregistering is only logged; release() returns true in
		// every case.
		try {
			
			// close the device
			startCloseDeviceTask(null);
			
			if (isRegisteredForHeadsetPlugStateUpdates) {
				context.unregisterReceiver(mHeadsetPlugStateReceiver);
			}
			
			isRegisteredForHeadsetPlugStateUpdates = false;
			isInitialized = false;
			
			// Clients always get a disconnected status with no error message here.
			postDeviceStatusOnUiThread(currentDeviceStatusHandler, false, null);
			
		} catch (Exception e) {
			LogUtils.write("RP350XDeviceManager", e.getMessage());
		}
		
		return true;
	}

	/**
	 * Reports a single audio jack RP350x device to the listener and completes the discovery.
	 * 
	 * @param context
	 * 		application's current Context
	 * @param searchListener
	 * 		configured implementation of SearchListener. This is a callback implementation for
	 * 		searchDevices call.
	 * 
	 * @see SearchListener
	 */
	@Override
	public void searchDevices(Context context, SearchListener searchListener) {
		// No scan takes place: exactly one audio jack device is reported and discovery completes
		// at once, on the caller's thread.
		searchListener.onDeviceDiscovered(new Device(getType(), CommunicationType.AudioJack,
				"RP350x", "Audio Jack"));
		searchListener.onDiscoveryComplete();
	}
	
	@Override
	public DisplayControl getDisplayControl() {
		// This reader has no display or keypad; callers must expect null here.
		return null;
	}
	
	@Override
	public KeyPadControl getKeypadControl() {
		return null;
	}

}
