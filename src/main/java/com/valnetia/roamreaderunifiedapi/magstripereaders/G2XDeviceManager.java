/*
 * Adapts an audio-jack magnetic-stripe reader, driven through the SwiperController SDK, to the
 * unified ConfigurationManager, DeviceManager and TransactionManager interfaces. One lazily
 * created instance serves all three roles. initialize must run before swipe or KSN calls do
 * anything: it stores the context, starts the call-state service, registers the incoming-call
 * receiver and builds the SDK controller with a G2XSwiperEventListener bound to this manager.
 * Swipe and KSN requests record the pending command and its handler in shared fields, then ask the
 * SDK to act. Most configuration and EMV-style requests are answered at once with an error map
 * marked NOT_SUPPORTED_BY_READER.
 */
package com.valnetia.roamreaderunifiedapi.magstripereaders;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bbpos.swiper.SwiperController;
import com.bbpos.swiper.SwiperController.SwiperControllerState;
import com.bbpos.swiper.SwiperController.SwiperStateChangedListener;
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
import com.valnetia.roamreaderunifiedapi.constants.DeviceStatus;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.data.PublicKey;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class interacts with BBPos G4x
 * 
 * 
 */
public class G2XDeviceManager implements ConfigurationManager, DeviceManager,
		TransactionManager {
	
	/**
	 * Holds the single instance handed out by getInstance; release does not clear it, so a later
	 * initialize reuses the same object.
	 */
	private static DeviceManager instance = null;
	final String logTag = getClass().getSimpleName();
	/**
	 * SDK controller, null until initialize creates it and again after release; most methods check
	 * for null before touching it.
	 */
	SwiperController swiperController;
	/**
	 * Command the SDK was last asked to run (swipe or KSN); it and the two handler fields below
	 * are package-visible rather than private.
	 */
	Command pendingCommand = null;
	/**
	 * Set only on the first initialize, so later contexts passed in are ignored; release uses it
	 * to stop the service and unregister the receiver.
	 */
	private Context context;
	private IncomingCallReceiver incomingCallReceiver;
	/**
	 * Handler for the swipe started by waitForMagneticCardSwipe; stopWaitingForMagneticCardSwipe
	 * nulls it.
	 */
	DeviceResponseHandler cardSwipeHandler;
	/**
	 * Handler for the request started by retrieveKSN; no method here clears it.
	 */
	DeviceResponseHandler ksnHandler;
	private SwiperStateChangedListener swiperStateListener;
	/**
	 * Receives onDisconnected from release; both initialize and registerDeviceStatusHandler
	 * replace it.
	 */
	DeviceStatusHandler statusHandler;
	/**
	 * Private so instances come only from getInstance; the constructor does nothing but log the
	 * SDK version.
	 */
	private G2XDeviceManager(){
		LogUtils.write(
				"G4XDeviceManager",
				"G4x API version::" + SwiperController.getSwiperAPIVersion());	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static DeviceManager getInstance() {
		if (instance == null) {
			instance = new G2XDeviceManager();
		}
		return instance;
	}

	/**
	 * Returns true without contacting the reader; the device argument is not used.
	 */
	@Override
	public boolean activateDevice(Device device) {
		return true;
	}

	@Override
	public void cancelSearch() {

	}

	/**
	 * Like the other unsupported operations below, builds a three-entry EnumMap (the command,
	 * ResponseCode.Error, NOT_SUPPORTED_BY_READER) and calls the handler synchronously, before
	 * this method returns; a null handler throws NullPointerException.
	 */
	@Override
	public void clearAIDSList(DeviceResponseHandler deviceResponseHandler) {

		EnumMap<Parameter, Object> errorResponse = new EnumMap<Parameter, Object>(
				Parameter.class);
		errorResponse.put(Parameter.Command, Command.ClearAIDsList);
		errorResponse.put(Parameter.ResponseCode, ResponseCode.Error);
		errorResponse.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		deviceResponseHandler.onResponse(errorResponse);
	}

	@Override
	public void clearPublicKeys(DeviceResponseHandler deviceResponseHandler) {
		EnumMap<Parameter, Object> errorResponse = new EnumMap<Parameter, Object>(
				Parameter.class);
		errorResponse.put(Parameter.Command, Command.ClearPublicKeys);
		errorResponse.put(Parameter.ResponseCode, ResponseCode.Error);
		errorResponse.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		deviceResponseHandler.onResponse(errorResponse);
	}

	@Override
	public void generateBeep(DeviceResponseHandler deviceResponseHandler) {
		EnumMap<Parameter, Object> errorResponse = new EnumMap<Parameter, Object>(
				Parameter.class);
		errorResponse.put(Parameter.Command, Command.GenerateBeep);
		errorResponse.put(Parameter.ResponseCode, ResponseCode.Error);
		errorResponse.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		deviceResponseHandler.onResponse(errorResponse);
	}

	@Override
	public List getAvailableDevices() {
		return new ArrayList();
	}

	@Override
	public ConfigurationManager getConfigurationManager() {
		return this;
	}

	@Override
	public void getDeviceCapabilities(DeviceResponseHandler deviceResponseHandler) {
		EnumMap<Parameter, Object> errorResponse = new EnumMap<Parameter, Object>(
				Parameter.class);
		errorResponse.put(Parameter.Command, Command.ReadCapabilities);
		errorResponse.put(Parameter.ResponseCode, ResponseCode.Error);
		errorResponse.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		deviceResponseHandler.onResponse(errorResponse);
	}

	/**
	 * No display or keypad is exposed, so callers must handle null here and from getKeypadControl.
	 */
	@Override
	public DisplayControl getDisplayControl() {
		return null;
	}

	@Override
	public KeyPadControl getKeypadControl() {
		return null;
	}

	/**
	 * Maps the SDK's swiper state to a DeviceStatus only while isReady holds; with no controller
	 * or no device present the result is null.
	 */
	@Override
	public DeviceStatus getStatus() {
		if(isReady()){
			return DeviceStatus.getReaderState(swiperController.getSwiperState());
		}
		return null;
	}

	@Override
	public TransactionManager getTransactionnManager() {
		return this;
	}


	/**
	 * Reports G4x, the same type searchDevices puts on the device it announces.
	 */
	@Override
	public DeviceType getType() {
		return DeviceType.G4x;
	}

	@Override
	public boolean initialize(Context ctx, DeviceStatusHandler deviceStatusHandler) {
		
		// Only the first context is kept, so later calls with a different context still work
		// against the original one.
		if (context == null)
			context = ctx;

		// Setup runs once per controller; a second initialize without release skips it and only
		// re-probes the reader.
		if (swiperController == null) {

			// A service intent must name its package; the call-state service is the app's own.
			context.getApplicationContext().startService(new Intent(
					"com.bbpos.swiper.CALL_STATE").setPackage(context.getPackageName()));
			// Guarded so the receiver is not registered a second time while a previous
			// registration is still held.
			if (incomingCallReceiver == null) {
				incomingCallReceiver = new IncomingCallReceiver(this);
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.bbpos.swiper.INCOMING_CALL");
				context.getApplicationContext().registerReceiver(incomingCallReceiver,
						filter);
			}
			// Built with this manager as its argument and passed to createInstance; the controller
			// is then fetched through getInstance.
			swiperStateListener = new G2XSwiperEventListener(this);
			SwiperController.createInstance(context.getApplicationContext(),
					swiperStateListener);
			swiperController = SwiperController.getInstance();
			// getInstance may return null; then the settings are skipped, the later check also
			// skips probing, and initialize still returns true.
			if (swiperController != null) {
				swiperController.setDetectDeviceChange(true);
				swiperController.setFskRequired(true);
				// The -1 swipe timeout stays until setCommandTimeout replaces it while the
				// controller is idle; the same 0.4 charge-up time is given for swipes and KSN
				// reads.
				swiperController.setSwipeTimeout(-1);
				swiperController.setChargeUpTime(0.4d);
				swiperController.setKsnChargeUpTime(0.4d);
			}
		}

		if (swiperController != null) {
			LogUtils.write(logTag, "initReader: Swiper state = "
					+ swiperController.getSwiperState());
			// Only an idle controller is asked isSwiperHere, so the probe never runs while a swipe
			// or KSN request is in progress.
			if (swiperController.getSwiperState() == SwiperControllerState.STATE_IDLE)
				swiperController.isSwiperHere();
		}
		// Stored after setup, so the handler given here replaces any one set earlier through
		// registerDeviceStatusHandler.
		statusHandler=deviceStatusHandler;
		// Always true, even when no controller could be created; isReady is the check for a usable
		// reader.
		return true;
	}

	@Override
	public boolean isReady() {
		// True only when a controller exists and the SDK reports a device present, so a plugged-in
		// reader reads as not ready until initialize has run.
		return (swiperController != null && swiperController.isDevicePresent());
	}

	@Override
	public void loadSessionKey(int index, String sessionKey, String cardName,
			String cardNumberOfModulus, String cardPublicExponent,
			String cardExpirationDate, DeviceResponseHandler deviceResponseHandler) {
		EnumMap<Parameter, Object> errorResponse = new EnumMap<Parameter, Object>(
				Parameter.class);
		errorResponse.put(Parameter.Command, Command.LoadSessionKey);
		errorResponse.put(Parameter.ResponseCode, ResponseCode.Error);
		errorResponse.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		deviceResponseHandler.onResponse(errorResponse);
	}

	/**
	 * Delegates to G2XReadVersionTask, passing this manager and the handler; the result reaches
	 * the caller through the handler, not a return value.
	 */
	@Override
	public void readVersion(DeviceResponseHandler deviceResponseHandler) {
		new G2XReadVersionTask(this, deviceResponseHandler)
				.execute();
	}

	@Override
	public void registerDeviceStatusHandler(DeviceStatusHandler deviceStatusHandler) {
		statusHandler=deviceStatusHandler;
	
	}

	/**
	 * Any active swipe or KSN request is stopped before the controller is deleted, and the field
	 * is nulled so a later initialize builds a new one.
	 */
	@Override
	public boolean release() {

		if (swiperController != null) {
			if (swiperController.getSwiperState() != SwiperControllerState.STATE_IDLE) {
				swiperController.stopSwiper();
			}
			swiperController.deleteSwiper();
			swiperController = null;
			// Failures while stopping the service or unregistering are logged and swallowed, so
			// release still notifies the status handler and returns true.
			try {
				if (context != null) {
					context.getApplicationContext().stopService(
							new Intent("com.bbpos.swiper.CALL_STATE").setPackage(context.getPackageName()));
					if (incomingCallReceiver != null) {
						context.getApplicationContext().unregisterReceiver(
								incomingCallReceiver);
						// Nulling the receiver lets the next initialize register a fresh one.
						incomingCallReceiver = null;
					}
				}
			} catch (Exception e) {
				LogUtils.write(logTag, e.getMessage());
			}
		}
		
		// Runs even when no controller existed, so release before initialize still reports a
		// disconnect to any registered handler.
		if(statusHandler!=null){
			statusHandler.onDisconnected();
		}
		return true;
	}


	@Override
	public void resetDevice(DeviceResponseHandler deviceResponseHandler) {
		EnumMap<Parameter, Object> errorResponse = new EnumMap<Parameter, Object>(
				Parameter.class);
		errorResponse.put(Parameter.Command, Command.ResetDevice);
		errorResponse.put(Parameter.ResponseCode, ResponseCode.Error);
		errorResponse.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		deviceResponseHandler.onResponse(errorResponse);
	}

	/**
	 * Returns silently, without calling the handler, when uninitialized or busy, so callers get no
	 * response in those cases.
	 */
	@Override
	public void retrieveKSN(DeviceResponseHandler deviceResponseHandler) {
		LogUtils.write(logTag, "retrieveKSN");
		if (swiperController == null) {
			return;
		} else if (swiperController.getSwiperState() != SwiperControllerState.STATE_IDLE) {
			return;
		}
		// Handler and pending command are stored before getSwiperKsn is called, so both are set by
		// the time the SDK request starts.
		ksnHandler = deviceResponseHandler;
		pendingCommand = Command.RetrieveKSN;
		swiperController.getSwiperKsn();

	}

	@Override
	public void revokePublicKey(PublicKey publicKey,
			DeviceResponseHandler deviceResponseHandler) {

		EnumMap<Parameter, Object> errorResponse = new EnumMap<Parameter, Object>(
				Parameter.class);
		errorResponse.put(Parameter.Command, Command.RevokePulicKey);
		errorResponse.put(Parameter.ResponseCode, ResponseCode.Error);
		errorResponse.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		deviceResponseHandler.onResponse(errorResponse);
	}

	/**
	 * No scan is made: exactly one audio-jack device is reported, then discovery completes, both
	 * synchronously.
	 */
	@Override
	public void searchDevices(Context context, SearchListener searchListener) {
		searchListener.onDeviceDiscovered(new Device(getType(),
				CommunicationType.AudioJack, "G4x", "Audio Jack"));
		searchListener.onDiscoveryComplete();
	}

	/**
	 * Echoes the caller's Command entry back; if the map has none, the response holds a null
	 * Command value, which EnumMap accepts.
	 */
	@Override
	public void sendCommand(Map map, DeviceResponseHandler handler) {

		EnumMap<Parameter, Object> errorResponse = new EnumMap<Parameter, Object>(
				Parameter.class);
		errorResponse.put(Parameter.Command, map.get(Parameter.Command));
		errorResponse.put(Parameter.ResponseCode, ResponseCode.Error);
		errorResponse.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		handler.onResponse(errorResponse);

	}

	/**
	 * Does nothing and never calls the handler, unlike sendCommand, which always replies with an
	 * error.
	 */
	@Override
	public void sendRawcommand(String command, DeviceResponseHandler handler) {
		// Not needed for G4x 
	}

	@Override
	public void setAmountDOL(List mapList, DeviceResponseHandler deviceResponseHandler) {
		EnumMap<Parameter, Object> errorResponse = new EnumMap<Parameter, Object>(
				Parameter.class);
		errorResponse.put(Parameter.Command, Command.ConfigureAmountDOLData);
		errorResponse.put(Parameter.ResponseCode, ResponseCode.Error);
		errorResponse.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		deviceResponseHandler.onResponse(errorResponse);
	}

	/**
	 * Ignored unless the controller exists and is idle, so a timeout set during a swipe or KSN
	 * request is dropped.
	 */
	@Override
	public void setCommandTimeout(int timeout) {
		if (swiperController != null && swiperController.getSwiperState() == SwiperControllerState.STATE_IDLE) {
			swiperController.setSwipeTimeout(timeout);
		}
	}

	/**
	 * This and the next two setters accept the list and drop it without any reply.
	 */
	@Override
	public void setExpectedAmountDOL(List mapList) {
		// Not used in G4x
	}

	@Override
	public void setExpectedOnlineDOL(List mapList) {
		// Not used in G4x
	}

	@Override
	public void setExpectedResponseDOL(List mapList) {
		// Not used in G4x
	}

	@Override
	public void setOnlineDOL(List mapList,
			DeviceResponseHandler deviceResponseHandler) {
		EnumMap<Parameter, Object> errorResponse = new EnumMap<Parameter, Object>(
				Parameter.class);
		errorResponse.put(Parameter.Command, Command.ConfigureOnlineDOLData);
		errorResponse.put(Parameter.ResponseCode, ResponseCode.Error);
		errorResponse.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		deviceResponseHandler.onResponse(errorResponse);
	}

	@Override
	public void setResponseDOL(List mapList, DeviceResponseHandler deviceResponseHandler) {
		EnumMap<Parameter, Object> errorResponse = new EnumMap<Parameter, Object>(
				Parameter.class);
		errorResponse.put(Parameter.Command, Command.ConfigureResponseDOLData);
		errorResponse.put(Parameter.ResponseCode, ResponseCode.Error);
		errorResponse.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		deviceResponseHandler.onResponse(errorResponse);
	}

	@Override
	public void setUserInterfaceOptions(int messageID1,
			LanguageCode languageCode, byte statusCheckSupport,
			byte nbrOfLines, DeviceResponseHandler deviceResponseHandler) {
		EnumMap<Parameter, Object> errorResponse = new EnumMap<Parameter, Object>(
				Parameter.class);
		errorResponse.put(Parameter.Command, Command.ConfigureUserInterfaceOptions);
		errorResponse.put(Parameter.ResponseCode, ResponseCode.Error);
		errorResponse.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		deviceResponseHandler.onResponse(errorResponse);
	}

	@Override
	public void setUserInterfaceOptions(
			int messageId1, LanguageCode languageCode,
			Boolean statusCheckSupport, List mapList, byte nbrOfLines,
			byte messageHoldTime, byte phoneMessageNumber,
			byte phoneMessageLanguageCode, DeviceResponseHandler deviceResponseHandler) {
		EnumMap<Parameter, Object> errorResponse = new EnumMap<Parameter, Object>(
				Parameter.class);
		errorResponse.put(Parameter.Command, Command.ConfigureUserInterfaceOptions);
		errorResponse.put(Parameter.ResponseCode, ResponseCode.Error);
		errorResponse.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		deviceResponseHandler.onResponse(errorResponse);
	}

	@Override
	public void setUserInterfaceOptions(
			DeviceResponseHandler deviceResponseHandler) {
		EnumMap<Parameter, Object> errorResponse = new EnumMap<Parameter, Object>(
				Parameter.class);
		errorResponse.put(Parameter.Command, Command.ConfigureUserInterfaceOptions);
		errorResponse.put(Parameter.ResponseCode, ResponseCode.Error);
		errorResponse.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		deviceResponseHandler.onResponse(errorResponse);
	}

	/**
	 * Clears the swipe handler and pending command even when the swiper was already idle, so after
	 * this call neither remains set.
	 */
	@Override
	public void stopWaitingForMagneticCardSwipe() {
		// stop waiting for card swipe 
		LogUtils.write(logTag, "stopWaitingForMagneticCardSwipe" +
				"::swiperController::" + swiperController);
		if(swiperController!=null)
				LogUtils.write(logTag,"stopWaitingForMagneticCardSwipe" +
				"::swiperController.getSwiperState()::" + swiperController.getSwiperState());
		if (swiperController != null&& swiperController.getSwiperState() != SwiperControllerState.STATE_IDLE){
			swiperController.stopSwiper();
		}
		cardSwipeHandler=null;
		pendingCommand = null;
	}

	@Override
	public void submitAIDList(Set aidLists, DeviceResponseHandler deviceResponseHandler) {
		EnumMap<Parameter, Object> errorResponse = new EnumMap<Parameter, Object>(
				Parameter.class);
		errorResponse.put(Parameter.Command, Command.SubmitAIDsList);
		errorResponse.put(Parameter.ResponseCode, ResponseCode.Error);
		errorResponse.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		deviceResponseHandler.onResponse(errorResponse);
	}

	@Override
	public void submitPublicKey(PublicKey publicKey,
			DeviceResponseHandler deviceResponseHandler) {
		EnumMap<Parameter, Object> errorResponse = new EnumMap<Parameter, Object>(
				Parameter.class);
		errorResponse.put(Parameter.Command, Command.SubmitPublicKey);
		errorResponse.put(Parameter.ResponseCode, ResponseCode.Error);
		errorResponse.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		deviceResponseHandler.onResponse(errorResponse);
	}

	/**
	 * Works only on an idle controller; otherwise nothing starts and the handler is neither stored
	 * nor called.
	 */
	@Override
	public void waitForMagneticCardSwipe(
			DeviceResponseHandler deviceResponseHandler) {
		LogUtils.write(logTag, "waitForMagneticCardSwipe" +
				"::swiperController::" + swiperController);
		if(swiperController!=null)
				LogUtils.write(logTag,"waitForMagneticCardSwipe" +
				"::swiperController.getSwiperState()::" + swiperController.getSwiperState());
		
		if (swiperController != null&& swiperController.getSwiperState() == SwiperControllerState.STATE_IDLE){
			// pendingCommand is set before startSwiper and cardSwipeHandler after it;
			// stopWaitingForMagneticCardSwipe clears both.
			pendingCommand=Command.WaitForMagneticCardSwipe;
			swiperController.startSwiper();
			cardSwipeHandler = deviceResponseHandler;
		}
		
	}

}
