package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.emv.comm.api.DeviceInfo;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Set;

/**
 * Implementation of LandiReader for RP750x devices, with an attached DisplayControl and
 * KeyPadControl. The device may communicate over Bluetooth or the audio jack.
 */
public final class RP750XDeviceManager extends LandiReader implements CommunicationManagerBase.DeviceSearchListener {

	/**
	 * Self reference.
	 */
	private static DeviceManager instance = null;
	
	/**
	 * Instance of DisplayControl (implementation).
	 */
	private DisplayControl displayControl = null;
	
	/**
	 * Instance of KeyPadControl (implementation).
	 */
	private KeyPadControl keypadControl = null;
	
	/**
	 * Reference to application's configured implementation of SearchListener.
	 */
	private SearchListener searchListener;
	
	/**
	 * Default constructor.
	 */
	private RP750XDeviceManager() {
		LogUtils.write("RP750XDeviceManager", "RP750x API version::" + CommunicationManagerBase.getLibVersion());
	}
	
	/**
	 * Global point of access for DeviceManager instance.
	 * 
	 * @return DeviceManager instance
	 */
	public static DeviceManager getInstance() {
		
		// Lazily creates the single shared instance; later calls return the same object.
		if (instance == null) {
			instance = new RP750XDeviceManager();
		}
		
		return instance;
	}
	
	/**
	 * Method to fetch and return the DeviceType corresponding to current implementation. In this
	 * case value will always be RP750x.
	 * 
	 * @return DeviceType
	 * 		DeviceType instance. Value will always be RP750x. 
	 * @see DeviceType
	 */
	public DeviceType getType() {
		return DeviceType.RP750x;
	}

	/**
	 * Initialize the EMV reader. For Bluetooth the device is opened right away; otherwise a
	 * BroadcastReceiver is registered, which will notify on headset plug/unplug.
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
		
		// unregister for headset plug in/out system events, so that the new context is used
		// further.
		if (this.context != null && isRegisteredForHeadsetPlugStateUpdates) {
			this.context.unregisterReceiver(mHeadsetPlugStateReceiver);
			isRegisteredForHeadsetPlugStateUpdates = false;
		}
		
		// The application Context is kept so the receiver and communication manager are not tied
		// to one Activity; the old receiver was dropped above because it must be unregistered from
		// the Context it was registered on.
		this.context = context.getApplicationContext();
		currentDeviceStatusHandler = deviceStatusHandler;
		
		// lib call
		LogUtils.write("RP750XDeviceManager", "initialize::communicationChannel::" + commChannel.toString());
		// commChannel must be non-null, since it is dereferenced for the log line above; it
		// selects which kind of manager is returned.
		mCommManager = CommunicationManagerBase.getInstance(commChannel, this.context);
		
		// Both controls are rebuilt on every initialize() so they send through the current
		// mCommManager, not one from an earlier call.
		displayControl = new RP750XDisplayControl(this, mCommManager);
		keypadControl = new RP750XKeyPadControl(this, mCommManager);

		// define and register for device's headset plugged/unplugged system events.
		IntentFilter filter = new IntentFilter();
		
		// Bluetooth has no plug event, so the device is opened here and no receiver is registered.
		if (commChannel == CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH) {
			// open the device right away
			startOpenDeviceTask();
			
		} else {
		
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			filter.addAction("android.media.AUDIO_BECOMING_NOISY");
			this.context.registerReceiver(mHeadsetPlugStateReceiver, filter);
			isRegisteredForHeadsetPlugStateUpdates = true;
		}
		
		isInitialized = true;
		
		return true;
	}
	
	/**
	 * Release EMV reader resources - closes the device and unregisters the BroadcastReceiver.
	 */
	public boolean release() {
		
		LogUtils.write("RP750XDeviceManager", "release::" + commChannel.toString());
		
		// Errors are only logged; release() returns true regardless.
		try {
			
			// close the device
			startCloseDeviceTask(null);
			
			// The receiver is only ever registered for the audio jack, so only that channel
			// unregisters it.
			if (commChannel == CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK) {
				if (isRegisteredForHeadsetPlugStateUpdates) {
					context.unregisterReceiver(mHeadsetPlugStateReceiver);
				}
			}
			
			isRegisteredForHeadsetPlugStateUpdates = false;
			// notify clients about the disconnection
			postDeviceStatusOnUiThread(currentDeviceStatusHandler, false, null);
			isInitialized = false;
			
		} catch (Exception e) {
			LogUtils.write("RP750XDeviceManager", e);
		}
		
		return true;
	}

	/**
	 * This method starts device discovery through the LandiAndroid lib. Results are reported
	 * to the given SearchListener.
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
		this.searchListener = searchListener;
		// The listener is stored first because results arrive later through discoverOneDevice()
		// and discoverComplete().
		CommunicationManagerBase.searchDevices(this, true, true, 5000L, context);
	}

	/*
	 * Begin DeviceSearchListener implementation
	 */
	
	/**
	 * The search was cancelled; the listener no longer receives results.
	 */
	@Override
	public void cancelSearch() {
		// Clearing the listener turns later discovery callbacks into no-ops, so nothing is
		// reported after a cancel.
		searchListener = null;
	}

	/**
	 * Discovery process completes.
	 */
	@Override
	public void discoverComplete() {
		if (searchListener != null) {
			searchListener.onDiscoveryComplete();
		}
	}

	/**
	 * Discovered a device.
	 * 
	 * @param deviceInfo
	 * 		device information for the discovered device
	 */
	@Override
	public void discoverOneDevice(DeviceInfo deviceInfo) {
	
		Device discoveredDevice = null;
		
		// Any channel other than the audio jack is reported as Bluetooth, and every device found
		// is typed RP750x.
		if (deviceInfo.getDevChannel() == CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK) {
			
			discoveredDevice = new Device(DeviceType.RP750x, CommunicationType.AudioJack,
					deviceInfo.getName(), deviceInfo.getIdentifier());
			
		} else {
			
			discoveredDevice = new Device(DeviceType.RP750x, CommunicationType.Bluetooth,
					deviceInfo.getName(), deviceInfo.getIdentifier());
			
		}
		
		LogUtils.write("RP750XDeviceManager", "discoverOneDevice::" + discoveredDevice.toString());
		
		if (searchListener != null) {
			searchListener.onDeviceDiscovered(discoveredDevice);
		}
	}
	
	/*
	 * End DeviceSearchListener implementation
	 */
	
	@Override
	public DisplayControl getDisplayControl() {
		return displayControl;
	}
	
	@Override
	public KeyPadControl getKeypadControl() {
		return keypadControl;
	}
	
	/**
	 * Method will return true only if the device has been opened successfully.
	 */
    @Override
    public boolean isReady() {
        // CloseDeviceTask sets deviceStatus to OPEN_DEVICE_FAILED, so this is false once a close
        // has finished.
        return deviceStatus == OpenDeviceResult.OPEN_DEVICE_SUCCESS;
    }
    
    /**
     * Returns all Bluetooth paired devices as RP750x devices.
     * 
     * @return List<Device>
     * 		list of Bluetooth paired devices
     */
    @Override
    public List<Device> getAvailableDevices() {
        
        // getDefaultAdapter() returns null on hardware without Bluetooth, which has no paired
        // devices. Every bonded device is listed as an RP750x, whatever it is, and its name may be
        // null.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); 
        Set<BluetoothDevice> bluetoothPairedDevices = bluetoothAdapter == null ? Collections.<BluetoothDevice>emptySet() : bluetoothAdapter.getBondedDevices();
        List<Device> rp750xPairedDevices = new ArrayList<Device>();
      
        for (BluetoothDevice bluetoothDevice : bluetoothPairedDevices) { 
        	
			rp750xPairedDevices.add(new Device(
					DeviceType.RP750x, CommunicationType.Bluetooth,
					bluetoothDevice.getName(), bluetoothDevice.getAddress()));
        }
        
        return rp750xPairedDevices;
    }
    
	@Override
	public void setUserInterfaceOptions(
			int hostCapabilities,
			LanguageCode defaultLanguageCode,
			byte canDisplayCardAppLabel,
			byte canDisplayCardNumberInSwipe,
			DeviceResponseHandler deviceResponseHandler) {
		
		// map for the error response if validation fails
		EnumMap<Parameter, Object> responseMap = new EnumMap<Parameter, Object>(Parameter.class);
		
		boolean isInputValidationOK = true;
		
		// hostCapabilities is written as four hex digits below, so the 0xFFFF bound keeps that
		// field at four characters. A null language code also fails.
		if (hostCapabilities <= 0xffff) {
			
			isInputValidationOK = defaultLanguageCode != null;
			
		} else {
			isInputValidationOK = false;
		}
		
		// Only 0 or 1 is accepted here.
		if (!(canDisplayCardNumberInSwipe == 0 || canDisplayCardNumberInSwipe == 1)) {
			isInputValidationOK = false;
		}
		
		// Any failed check sends one InvalidParameters error to the handler instead of a command.
		// On success the data is hostCapabilities in four hex digits, the language code hex, then
		// the two bytes in two digits each. It is prefixed with its length in bytes (characters /
		// 2) and followed by 00. For example, host 0x0102, a four-character language code, and
		// bytes 1 and 0 give 12 characters, so the command is "0006" + data + "00".
		if (!isInputValidationOK) {
			
			responseMap.put(Parameter.Command, Command.ConfigureUserInterfaceOptions);
			responseMap.put(Parameter.ResponseCode, ResponseCode.Error);
			responseMap.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
			
			postResponseOnUiThread(deviceResponseHandler, responseMap);
			
		} else {
			
			// complete command data
			String commandData = String.format("%04X%s%02X%02X", hostCapabilities,
					defaultLanguageCode.getISO689CodeInHex(), canDisplayCardAppLabel,
					canDisplayCardNumberInSwipe);
			
			// complete command string
			String command = String.format("%04X%s00", commandData.length() / 2, commandData);
			
			final LandiCommandHandler commandHandler = new LandiCommandHandler
					(this, deviceResponseHandler);
			
			// The frame is "FF810600" followed by the command; the second overload uses
			// "FF810601".
			LandiCommandSender commandSender = new LandiCommandSender(
					Command.ConfigureUserInterfaceOptions,
					"FF810600" + command, mTimeout);
			
			getActivatedDeviceIdentifier();
			commandSender.send(mCommManager, commandHandler);
		}
	}
	
	@Override
	public void setUserInterfaceOptions(
			int hostCapabilities,
			LanguageCode defaultLanguageCode,
			Boolean swapScreenAndAutoBoot,
			List<LanguageCode> prioritizedLanguageCodeList,
			byte canDisplayCardAppLabel,
			byte canDisplayLastFourDigitsInSwipe,
			byte canDisplaySecondCallPerRequest,
			byte flags,
			DeviceResponseHandler deviceResponseHandler) {
		
		// map for the error response if validation fails
		EnumMap<Parameter, Object> responseMap = new EnumMap<Parameter, Object>(Parameter.class);
		
		boolean isInputValidationOK = true;
		
		if (hostCapabilities <= 0xffff) {
			
			isInputValidationOK = defaultLanguageCode != null;
			
		} else {
			isInputValidationOK = false;
		}
		
		// At least one prioritized language code is required; the list size goes out as two hex
		// digits ahead of the codes.
		if (prioritizedLanguageCodeList == null || prioritizedLanguageCodeList.size() == 0) {
			isInputValidationOK = false;
		}
		
		if (!(flags == 0 || flags == 1) || flags > 4) {
			isInputValidationOK = false;
		}
		
		// A byte is signed, so this allows 0 to 127.
		if (canDisplaySecondCallPerRequest < 0) {
			isInputValidationOK = false;
		}
		
		if (!(canDisplayLastFourDigitsInSwipe == 0 || canDisplayLastFourDigitsInSwipe == 1)) {
			isInputValidationOK = false;
		}
		
		if (!isInputValidationOK) {
			
			responseMap.put(Parameter.Command, Command.ConfigureUserInterfaceOptions);
			responseMap.put(Parameter.ResponseCode, ResponseCode.Error);
			responseMap.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
			
			postResponseOnUiThread(deviceResponseHandler, responseMap);
			
		} else {
			
			// complete command data
			StringBuilder commandData = new StringBuilder();
			
			StringBuilder languageCodes = new StringBuilder();
			for (LanguageCode languageCode : prioritizedLanguageCodeList) {
				languageCodes.append(languageCode.getISO689CodeInHex());
			}
			
			// swapScreenAndAutoBoot is unboxed here and must be non-null; it is sent as 01 or 00.
			commandData.append(String.format("%04X%s%02X%s%s%02X%02X%02X%02X", hostCapabilities,
					defaultLanguageCode.getISO689CodeInHex(), prioritizedLanguageCodeList.size(),
					languageCodes.toString(), swapScreenAndAutoBoot.booleanValue()?"01":"00",
					canDisplayCardAppLabel, canDisplaySecondCallPerRequest,
					flags, canDisplayLastFourDigitsInSwipe));
			
			// complete command string
			String command = String.format("%04X%s00", commandData.length() / 2, commandData);
			
			// Same framing as the first overload: byte count (characters / 2) in four hex digits,
			// the data, then 00.
			final LandiCommandHandler commandHandler = new LandiCommandHandler
					(this, deviceResponseHandler);
			
			LandiCommandSender commandSender = new LandiCommandSender(
					Command.ConfigureUserInterfaceOptions,
					"FF810601" + command, mTimeout);
			
			getActivatedDeviceIdentifier();
			commandSender.send(mCommManager, commandHandler);
		}
	}
}
