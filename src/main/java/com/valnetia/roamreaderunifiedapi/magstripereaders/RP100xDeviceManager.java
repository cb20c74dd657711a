/*
 * Provides a singleton audio-jack reader manager built on LandiReader, where setup and teardown do
 * real work, discovery reports one fixed device, and most configuration and command requests are
 * refused. initialize must run before release: it stores the application context, obtains the
 * audio-jack communication manager and registers a headset receiver that release later
 * unregisters. Each refused request answers synchronously on the caller's thread with a map
 * holding the command, ResponseCode.Error and NOT_SUPPORTED_BY_READER. The expected-DOL setters
 * accept their lists and discard them.
 */
package com.valnetia.roamreaderunifiedapi.magstripereaders;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.rp150x.comm.api.AudioJackManager;
import com.valnetia.roamreaderunifiedapi.ConfigurationManager;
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
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.data.PublicKey;
import com.valnetia.roamreaderunifiedapi.emvreaders.LandiReader;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RP100xDeviceManager extends LandiReader
		implements DeviceManager, TransactionManager, ConfigurationManager {

	/**
	 * Created on the first getInstance call and kept afterwards; the private constructor makes
	 * getInstance the only way to create one.
	 */
	private static DeviceManager instance = null;

	public static DeviceManager getInstance() {
		if (instance == null) {
			instance = new RP100xDeviceManager();
		}
		return instance;
	}

	private RP100xDeviceManager() {
		// Logs the communication library version once, when the single instance is built.
		LogUtils.write("RP100xDeviceManager", "RP100x API version::" + CommunicationManagerBase.getLibVersion());
	}

	@Override
	public void clearAIDSList(DeviceResponseHandler callback) {
		// This is the pattern shared by the refused requests: the response echoes the requested
		// command so the caller can match it, and it is delivered before this method returns.
		EnumMap<Parameter, Object> result = new EnumMap<>(Parameter.class);
		result.put(Parameter.Command, Command.ClearAIDsList);
		result.put(Parameter.ResponseCode, ResponseCode.Error);
		result.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		callback.onResponse(result);
	}

	@Override
	public void clearPublicKeys(DeviceResponseHandler callback) {
		EnumMap<Parameter, Object> result = new EnumMap<>(Parameter.class);
		result.put(Parameter.Command, Command.ClearPublicKeys);
		result.put(Parameter.ResponseCode, ResponseCode.Error);
		result.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		callback.onResponse(result);
	}

	@Override
	public void generateBeep(DeviceResponseHandler callback) {
		EnumMap<Parameter, Object> result = new EnumMap<>(Parameter.class);
		result.put(Parameter.Command, Command.GenerateBeep);
		result.put(Parameter.ResponseCode, ResponseCode.Error);
		result.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		callback.onResponse(result);
	}

	@Override
	public void getDeviceCapabilities(DeviceResponseHandler callback) {
		EnumMap<Parameter, Object> result = new EnumMap<>(Parameter.class);
		result.put(Parameter.Command, Command.ReadCapabilities);
		result.put(Parameter.ResponseCode, ResponseCode.Error);
		result.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		callback.onResponse(result);
	}

	@Override
	public DisplayControl getDisplayControl() {
		// Callers must handle null, because this reader exposes no display control.
		return null;
	}

	@Override
	public KeyPadControl getKeypadControl() {
		// Likewise null, for the keypad.
		return null;
	}

	@Override
	protected String getReadMagStripeCommand() {
		// A fixed command string handed to the base reader for a magnetic-stripe read; nothing
		// here derives it from input.
		return "FF0302000300000000";
	}

	@Override
	public DeviceType getType() {
		return DeviceType.RP100x;
	}

	@Override
	public boolean initialize(Context context, DeviceStatusHandler deviceStatusHandler) {
		// A previous initialize left the receiver registered against the old context, so
		// unregistering it first keeps a second call from registering the same receiver twice.
		if (this.context != null && isRegisteredForHeadsetPlugStateUpdates) {
            this.context.unregisterReceiver(mHeadsetPlugStateReceiver);
        }

		// The application context is kept instead of the caller's, so an activity passed in is not
		// held by this long-lived singleton.
		this.context = context.getApplicationContext();
		this.currentDeviceStatusHandler = deviceStatusHandler;

		LogUtils.write("RP100xDeviceManager", "initialize");
		// The communication manager is fetched again on every initialize and replaces any earlier
		// one.
		mCommManager = AudioJackManager.getInstance_3(this.context);

		raiseVolume();
        // Headset plug changes and audio-becoming-noisy broadcasts are both delivered to the one
        // receiver.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        this.context.registerReceiver(mHeadsetPlugStateReceiver, filter);
        // This flag tells initialize and release that the receiver must be unregistered, so it has
        // to change together with the registration.
        isRegisteredForHeadsetPlugStateUpdates = true;

        isInitialized = true;
		// There is no false return path; nothing above is caught, so a failing call propagates as
		// an exception.
		return true;
	}

	@Override
	public void loadSessionKey(int keyId, String keyName, String keyType, String algorithm,
			String hashCheck, String keyValue, DeviceResponseHandler callback) {
		 // The key arguments are ignored, and the request is refused like the other unsupported
		 // commands.
		 EnumMap<Parameter, Object> result = new  EnumMap<>(Parameter.class);
		    result.put(Parameter.Command, Command.LoadSessionKey);
		    result.put(Parameter.ResponseCode, ResponseCode.Error);
		    result.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		    callback.onResponse(result);
		
	}

	@Override
	public void registerDeviceStatusHandler(DeviceStatusHandler deviceStatusHandler) {
		// Replaces the handler that release later notifies; the receiver registration is left
		// untouched.
		currentDeviceStatusHandler = deviceStatusHandler;
	}

	@Override
	public boolean release() {
		LogUtils.write("RP100xDeviceManager", "release");
		try {
			// The close task gets no callback, so its outcome is not reported to anyone from here.
			startCloseDeviceTask(null);
			
			// Unregistering only when flagged avoids the IllegalArgumentException that
			// unregisterReceiver throws for a receiver never registered, for example when release
			// is called before initialize.
			if (isRegisteredForHeadsetPlugStateUpdates) {
				context.unregisterReceiver(mHeadsetPlugStateReceiver);
			}
			isRegisteredForHeadsetPlugStateUpdates = false;
			isInitialized = false;
			// Passes the now-false initialized flag to the current status handler.
			postDeviceStatusOnUiThread(currentDeviceStatusHandler, isInitialized, null);
		} catch (Exception e) {
			LogUtils.write("RP100xDeviceManager", e.getMessage());
		}
		return true;
	}

	@Override
	public void resetDevice(DeviceResponseHandler callback) {
		EnumMap<Parameter, Object> result = new EnumMap<>(Parameter.class);
		result.put(Parameter.Command, Command.ResetDevice);
		result.put(Parameter.ResponseCode, ResponseCode.Error);
		result.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		callback.onResponse(result);
	}

	@Override
	public void revokePublicKey(PublicKey key, DeviceResponseHandler callback) {
		EnumMap<Parameter, Object> result = new EnumMap<>(Parameter.class);
		result.put(Parameter.Command, Command.RevokePulicKey);
		result.put(Parameter.ResponseCode, ResponseCode.Error);
		result.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		callback.onResponse(result);
	}

	@Override
	public void searchDevices(Context context, SearchListener listener) {
    	// No scan takes place: the single audio-jack device is reported and discovery completes,
    	// both before this returns. The context argument is unused.
    	listener.onDeviceDiscovered(new Device(getType(), CommunicationType.AudioJack, "rp100x", "Audio Jack"));
		listener.onDiscoveryComplete();
	}

	@Override
	public void sendCommand(Map params, DeviceResponseHandler callback) {
		EnumMap<Parameter, Object> result = new EnumMap<>(Parameter.class);
		// The command is read from the caller's map, so a map without a Command entry produces a
		// response whose Command is null.
		result.put(Parameter.Command, params.get(Parameter.Command));
		result.put(Parameter.ResponseCode, ResponseCode.Error);
		result.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		callback.onResponse(result);
	}

	@Override
	public void setAmountDOL(List data, DeviceResponseHandler callback) {
		EnumMap<Parameter, Object> result = new EnumMap<>(Parameter.class);
		result.put(Parameter.Command, Command.ConfigureAmountDOLData);
		result.put(Parameter.ResponseCode, ResponseCode.Error);
		result.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		callback.onResponse(result);
	}

	@Override
	public void setCommandTimeout(int seconds) {
		// Stored as given, with no range check; for example, 0 or a negative value is kept
		// unchanged.
		mTimeout = seconds;
	}

	@Override
	public void setExpectedAmountDOL(List data) {
	}

	@Override
	public void setExpectedOnlineDOL(List data) {
	}

	@Override
	public void setExpectedResponseDOL(List data) {
	}

	@Override
	public void setOnlineDOL(List data, DeviceResponseHandler callback) {
		EnumMap<Parameter, Object> result = new EnumMap<>(Parameter.class);
		result.put(Parameter.Command, Command.ConfigureOnlineDOLData);
		result.put(Parameter.ResponseCode, ResponseCode.Error);
		result.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		callback.onResponse(result);
	}

	@Override
	public void setResponseDOL(List data, DeviceResponseHandler callback) {
		EnumMap<Parameter, Object> result = new EnumMap<>(Parameter.class);
		result.put(Parameter.Command, Command.ConfigureResponseDOLData);
		result.put(Parameter.ResponseCode, ResponseCode.Error);
		result.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		callback.onResponse(result);
	}

	@Override
	public void setUserInterfaceOptions(DeviceResponseHandler callback) {
		EnumMap<Parameter, Object> result = new EnumMap<>(Parameter.class);
		result.put(Parameter.Command, Command.ConfigureUserInterfaceOptions);
		result.put(Parameter.ResponseCode, ResponseCode.Error);
		result.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		callback.onResponse(result);
	}

	@Override
	public void submitAIDList(Set registrationDatas, DeviceResponseHandler callback) {
		EnumMap<Parameter, Object> result = new EnumMap<>(Parameter.class);
		result.put(Parameter.Command, Command.SubmitAIDsList);
		result.put(Parameter.ResponseCode, ResponseCode.Error);
		result.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		callback.onResponse(result);
	}

	@Override
	public void submitPublicKey(PublicKey key, DeviceResponseHandler callback) {
		EnumMap<Parameter, Object> result = new EnumMap<>(Parameter.class);
		result.put(Parameter.Command, Command.SubmitPublicKey);
		result.put(Parameter.ResponseCode, ResponseCode.Error);
		result.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		callback.onResponse(result);
	}
}
