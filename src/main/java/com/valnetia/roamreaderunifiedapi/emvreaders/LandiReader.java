/*
 * Base class for a card reader driver that serves as its own configuration, device and transaction
 * manager, talking to the reader through the CommunicationManagerBase held in mCommManager. Most
 * public operations build a hex command frame, wrap the caller's DeviceResponseHandler in a
 * LandiCommandHandler and hand both to a LandiCommandSender with the current mTimeout. Reply bytes
 * are turned into EnumMaps keyed by Parameter by parseCommandResponse and the track, AID and TLV
 * parsers, which use the DOL lists stored by the DOL setters to know which fields to expect and in
 * what order. Responses, progress and connection changes reach handlers on the main thread through
 * the post...OnUiThread helpers. Opening and closing run through reusable AsyncTask fields, and
 * this class itself only ever clears mCommManager, never assigns it a manager.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.landicorp.emv.comm.api.AudioJackManager;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.ConfigurationManager;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.TransactionManager;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.constants.CardType;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceStatus;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.constants.ResponseType;
import com.valnetia.roamreaderunifiedapi.constants.ValueFormat;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.data.PublicKey;
import com.valnetia.roamreaderunifiedapi.utils.HexUtils;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class LandiReader  implements ConfigurationManager, DeviceManager, TransactionManager {
	protected Context context;
	protected Device activatedDevice;
	/**
	 * Passed to every LandiCommandSender at build time, so setCommandTimeout only affects commands
	 * created after it is called.
	 */
	protected int mTimeout = 10;
	
	/**
	 * Shared by every command; closeAudio and closeDevice release it and set it to null, and
	 * openDevice returns -1 while it is null.
	 */
	protected CommunicationManagerBase mCommManager = null;
	
	/**
	 * Starts as failed; isReady reports true only while this holds OPEN_DEVICE_SUCCESS.
	 */
	protected OpenDeviceResult deviceStatus = OpenDeviceResult.OPEN_DEVICE_FAILED;
	
	/**
	 * Defaults to the audio jack until activateDevice picks a channel from the device's connection
	 * type.
	 */
	protected CommunicationManagerBase.DeviceCommunicationChannel commChannel =
			CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK;
	protected HeadsetPlugReceiver mHeadsetPlugStateReceiver = new HeadsetPlugReceiver(this);
	protected boolean isRegisteredForHeadsetPlugStateUpdates = false;
	
	/**
	 * Raw lists of Parameter, null until set by either the setXDOL or the setExpectedXDOL methods;
	 * their order is the order in which parseTlvParameters reads values out of a reply.
	 */
	List amountDOL; 
	List onlineDOL;
	List responseDOL;
	/**
	 * Passed to mCommManager.openDevice as the callback for the open attempt.
	 */
	LandiConnectionHandler openDeviceCallback = new LandiConnectionHandler(this);
	
	boolean isWaitingForCardSwipe = false;
	
	/**
	 * Kept so a task that is pending or still running is reused instead of a second one being
	 * started.
	 */
	private OpenDeviceTask openDeviceTask = null;
	private CloseDeviceTask closeDeviceTask = null;
	
	protected boolean isInitialized = false;
	protected DeviceStatusHandler currentDeviceStatusHandler;
	
	/**
	 * Only records the device and picks the channel: AudioJack maps to AUDIOJACK and every other
	 * connection type to BLUETOOTH; nothing is opened, and the result is always true.
	 */
	@Override
	public boolean activateDevice(Device device){
		LogUtils.write("LandiReader", "activateReader");
		activatedDevice = device;
		commChannel = (activatedDevice.getConnectionType() == CommunicationType.AudioJack
				? CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK
				: CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
		return true;
	}
	
	/**
	 * Any exception from the cast or from closeAudioResource is logged and swallowed, and the
	 * reference is dropped in both cases, so a later call does nothing.
	 */
	protected void closeAudio(){
		if(mCommManager != null){
			try{
				((AudioJackManager)mCommManager).closeAudioResource();
			}catch(Exception e){
				LogUtils.write("LandiReader", e);
			}
			mCommManager = null;
		}
	}
	
	/**
	 * Setting the field to null after closing makes a repeated call a no-op.
	 */
	protected void closeDevice(){
		LogUtils.write("LandiReader", "closeDevice");
		if(mCommManager != null){
			mCommManager.closeDevice();
			mCommManager = null;
		}
	}
	
	@Override
	public void cancelSearch(){
	}
	
	/**
	 * Fixed frame with no payload; like the other simple commands it wraps the caller's handler
	 * and sends with the timeout current at call time.
	 */
	@Override
	public void clearAIDSList(DeviceResponseHandler handler){
		LandiCommandHandler deviceHandler = new LandiCommandHandler(this, handler);
		LandiCommandSender commandSender = new LandiCommandSender(Command.ClearAIDsList,
				"FF810100000000",
				mTimeout);
		getActivatedDeviceIdentifier();
		commandSender.send(mCommManager, deviceHandler);
	}
	
	@Override
	public void clearPublicKeys(DeviceResponseHandler handler){
		LandiCommandHandler deviceHandler = new LandiCommandHandler(this, handler);
		LandiCommandSender commandSender = new LandiCommandSender(Command.ClearPublicKeys,
				"FF810400000000",
				mTimeout);
		getActivatedDeviceIdentifier();
		commandSender.send(mCommManager, deviceHandler);
	}
	
	/**
	 * The frame comes from getGenerateBeepCommand so a subclass can swap it without overriding
	 * this method.
	 */
	@Override
	public void generateBeep(DeviceResponseHandler handler){
		LandiCommandHandler deviceHandler = new LandiCommandHandler(this, handler);
		LandiCommandSender commandSender = new LandiCommandSender(Command.GenerateBeep,
				getGenerateBeepCommand(),
				mTimeout);
		getActivatedDeviceIdentifier();
		commandSender.send(mCommManager, deviceHandler);
	}
	
	/**
	 * Returns null when no device has been activated.
	 */
	protected String getActivatedDeviceIdentifier(){
		String identifier = null;
		if(activatedDevice != null){
			identifier = activatedDevice.getIdentifier();
		}
		return identifier;
	}
	
	/**
	 * Always a new empty list.
	 */
	@Override
	public List getAvailableDevices(){
		return new ArrayList();
	}
	
	/**
	 * The same object serves as configuration, device and transaction manager.
	 */
	@Override
	public ConfigurationManager getConfigurationManager(){
		return this;
	}
	
	/**
	 * Frame supplied by the overridable getReadCapabilitiesCommand; parseReaderCapabilities reads
	 * the reply layout.
	 */
	@Override
	public void getDeviceCapabilities(DeviceResponseHandler handler){
		LandiCommandHandler deviceHandler = new LandiCommandHandler(this, handler);
		LandiCommandSender commandSender = new LandiCommandSender(Command.ReadCapabilities,
				getReadCapabilitiesCommand(),
				mTimeout);
		getActivatedDeviceIdentifier();
		commandSender.send(mCommManager, deviceHandler);
	}
	
	protected CommunicationManagerBase.DeviceCommunicationChannel getDeviceCommunicationChannel(){
		return commChannel;
	}
	
	/**
	 * The three command getters below are hooks a subclass can override for its model.
	 */
	protected String getGenerateBeepCommand(){
		return "FF0A000000";
	}
	
	protected String getReadCapabilitiesCommand(){
		return "FF00020000";
	}
	
	protected String getReadMagStripeCommand(){
		return "FF03020003FFFF0000";
	}
	
	/**
	 * Always STATE_IDLE whatever the connection state; isReady is the method that reflects
	 * deviceStatus.
	 */
	@Override
	public DeviceStatus getStatus(){
		return DeviceStatus.STATE_IDLE;
	}
	
	@Override
	public TransactionManager getTransactionnManager(){
		return this;
	}
	
	@Override
	public boolean isReady(){
		return deviceStatus == OpenDeviceResult.OPEN_DEVICE_SUCCESS;
	}
	/**
	 * Frame layout is "FF8701", the key index as two hex digits, the byte count of the key block
	 * as four hex digits, the key block, then "00".
	 */
	@Override
	public void loadSessionKey(int keyIndex, String pinKsnHex, String pinKeyHex,
			String dataKsnHex, String dataKeyHex, String macKeyHex, DeviceResponseHandler handler){
		// Rejects the call without touching the reader unless keyIndex is 0 or 1 and the PIN KSN,
		// PIN key and data KSN are non-empty; the data key is required only for index 1.
		if(TextUtils.isEmpty(pinKsnHex) || !(0 <= keyIndex && keyIndex <= 1) ||
				TextUtils.isEmpty(pinKeyHex) || TextUtils.isEmpty(dataKsnHex) ||
				(1 == keyIndex && TextUtils.isEmpty(dataKeyHex))){
			EnumMap<Parameter, Object> map = new EnumMap<Parameter, Object>(Parameter.class);
			map.put(Parameter.Command, Command.LoadSessionKey);
			map.put(Parameter.ResponseCode, ResponseCode.Error);
			map.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
			postResponseOnUiThread(handler, map);
		}else{
			LandiCommandHandler deviceHandler = new LandiCommandHandler(this, handler);
			StringBuilder commandBuilder = new StringBuilder();
			commandBuilder.append("FF8701");
			String keys = null;
			// An empty or null MAC key becomes eight zero characters, so the key block always ends
			// with a MAC field.
			if(TextUtils.isEmpty(macKeyHex)){
				macKeyHex = "00000000";
			}
			// Index 0 omits the data key; both layouts put eight zero characters after the PIN KSN
			// and after the PIN key.
			if(keyIndex == 0){
				keys = String.format("%s00000000%s00000000%s%s", pinKsnHex, pinKeyHex, dataKsnHex, macKeyHex);
			}else if(keyIndex == 1){
				keys = String.format("%s00000000%s00000000%s%s%s", pinKsnHex, pinKeyHex, dataKsnHex, dataKeyHex, macKeyHex);
			}
			// Example: index 0 with a 20-character PIN KSN, 32-character PIN key, 20-character
			// data KSN and the default MAC gives 20+8+32+8+20+8 = 96 characters, 48 bytes, so "00"
			// + "0030" + keys + "00" follows the prefix.
			commandBuilder.append(String.format("%02X%04X%s00", keyIndex, keys.length()/2, keys));
			LandiCommandSender commandSender = new LandiCommandSender(Command.LoadSessionKey,
					commandBuilder.toString(),
					mTimeout);
			getActivatedDeviceIdentifier();
			commandSender.send(mCommManager, deviceHandler);
		}
	}
	
	/**
	 * Ignores a null handler; on the main thread it calls the handler at once, otherwise it posts
	 * a ConnectionStatusNotifier to the main looper, so the callback runs after this method
	 * returns.
	 */
	protected void postDeviceStatusOnUiThread(DeviceStatusHandler handler,
			boolean isConnected,
			String errorMessage){
		if(handler != null){
			if(Looper.getMainLooper().getThread() == Thread.currentThread()){
				// An error message takes precedence over isConnected: the handler gets
				// onDisconnected followed by onError.
				if(errorMessage == null){
					if(isConnected){
						handler.onConnected();
					}else{
						handler.onDisconnected();
					}
				}else{
					handler.onDisconnected();
					handler.onError(errorMessage);
				}
			}else{
				Handler uiThreadHandler = new Handler(Looper.getMainLooper());
				uiThreadHandler.post(new ConnectionStatusNotifier(this, errorMessage, isConnected, handler));
			}
		}
	}
	
	/**
	 * Off the main thread the response is posted and delivered later, so callers must not expect
	 * it to have run when this returns; a null handler drops the response.
	 */
	protected void postResponseOnUiThread(DeviceResponseHandler handler, EnumMap<Parameter, Object> map){
		if(handler != null){
			if(Looper.getMainLooper().getThread() == Thread.currentThread()){
				handler.onResponse(map);
			}else{
				Handler uiThreadHandler = new Handler(Looper.getMainLooper());
				uiThreadHandler.post(new ResponseDispatcher(this, handler, map));
			}
		}
	}
	
	/**
	 * Raises the music stream one step at a time up to its maximum, e.g. maximum 15 and current 9
	 * gives six raises; context must be set first.
	 */
	protected void raiseVolume(){
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int stepsUpMax = (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		for(int i = 0; i < stepsUpMax; i++){
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_VIBRATE);
		}
	}
	
	/**
	 * Fixed frame with no payload, sent like the other simple commands.
	 */
	@Override
	public void readVersion(DeviceResponseHandler handler){
		LandiCommandHandler deviceHandler = new LandiCommandHandler(this, handler);
		LandiCommandSender commandSender = new LandiCommandSender(Command.ReadVersion,
				"FF00010000",
				mTimeout);
		getActivatedDeviceIdentifier();
		commandSender.send(mCommManager, deviceHandler);
	}
	
	/**
	 * Holds a single handler; a new registration replaces the previous one.
	 */
	@Override
	public void registerDeviceStatusHandler(DeviceStatusHandler handler){
		currentDeviceStatusHandler = handler;
	}
	/**
	 * Fixed frame with no payload.
	 */
	@Override
	public void resetDevice(DeviceResponseHandler handler){
		LandiCommandHandler deviceHandler = new LandiCommandHandler(this, handler);
		LandiCommandSender commandSender = new LandiCommandSender(Command.ResetDevice,
				"FF00000000",
				mTimeout);
		getActivatedDeviceIdentifier();
		commandSender.send(mCommManager, deviceHandler);
	}
	
	/**
	 * Fixed frame; its payload is sent unchanged on every call.
	 */
	@Override
	public void retrieveKSN(DeviceResponseHandler handler){
		LandiCommandHandler deviceHandler = new LandiCommandHandler(this, handler);
		LandiCommandSender commandSender = new LandiCommandSender(Command.RetrieveKSN,
				"FF8500050008000000010000000000",
				mTimeout);
		getActivatedDeviceIdentifier();
		commandSender.send(mCommManager, deviceHandler);
	}
	
	/**
	 * Builds exactly the same frame as submitPublicKey; only the Command passed to the sender
	 * differs.
	 */
	@Override
	public void revokePublicKey(PublicKey publicKey, DeviceResponseHandler handler){
		LandiCommandHandler deviceHandler = new LandiCommandHandler(this, handler);
		String commandString = buildPublicKeyCommand(publicKey);
		LandiCommandSender commandSender = new LandiCommandSender(Command.RevokePulicKey,
				commandString,
				mTimeout);
		getActivatedDeviceIdentifier();
		commandSender.send(mCommManager, deviceHandler);
	}
	
	/**
	 * Checks mandatory parameters first and answers with MISSING_MANDATORY_PARAMETERS naming the
	 * first missing one; otherwise it frames the command by type. Commands not listed in the
	 * switch send nothing and get no response.
	 */
	@Override
	public void sendCommand(Map commandRules,
			DeviceResponseHandler handler){
		LogUtils.write("LandiReader", "sendCommand");
		Parameter mandatoryParam = CommandParameterRules.findMissingParameter(commandRules);
		Command command = (Command)commandRules.get(Parameter.Command);
		EnumMap<Parameter, Object> parameters = new EnumMap<Parameter, Object>(Parameter.class);
		if (mandatoryParam != null) {
			parameters.put(Parameter.Command, command);
			parameters.put(Parameter.ResponseCode, ResponseCode.Error);
			parameters.put(Parameter.ErrorCode, ErrorCode.MISSING_MANDATORY_PARAMETERS);
			parameters.put(Parameter.ErrorDetails, "Missing mandatory paramerter " + mandatoryParam.toString());
			postResponseOnUiThread(handler, parameters);
		}else{
			LandiCommandSender commandSender = null;
			// The three EMV transaction commands share buildTransactionCommand, the stop command
			// has its own builder, and final selection is framed inline from the AID.
			switch(command){
			case EMVStartTransaction:
				String commandString = buildTransactionCommand(commandRules);
				commandSender = new LandiCommandSender(command, commandString, mTimeout);
				getActivatedDeviceIdentifier();
				commandSender.send(mCommManager, new LandiCommandHandler(this, handler));
				break;
			case EMVTransactionData:
				commandString = buildTransactionCommand(commandRules);
				commandSender = new LandiCommandSender(command, commandString, mTimeout);
				getActivatedDeviceIdentifier();
				commandSender.send(mCommManager, new LandiCommandHandler(this, handler));
				break;
			case EMVCompleteTransaction:
				commandString = buildTransactionCommand(commandRules);
				commandSender = new LandiCommandSender(command, commandString, mTimeout);
				getActivatedDeviceIdentifier();
				commandSender.send(mCommManager, new LandiCommandHandler(this, handler));
				break;
			case EMVTransactionStop:
				commandString = buildTransactionStopCommand(commandRules);
				commandSender = new LandiCommandSender(command, commandString, mTimeout);
				getActivatedDeviceIdentifier();
				commandSender.send(mCommManager, new LandiCommandHandler(this, handler));
				break;
			case EMVFinalApplicationSelection:
				String aid = (String)commandRules.get(Parameter.ApplicationIdentifier);
				// The AID must be a hex string: a 14-character AID gives the byte count "0007", so
				// the frame is "FF811200" + "0007" + AID + "00".
				commandString = "FF811200" + String.format("%04X", aid.length() / 2) + aid + "00";
				commandSender = new LandiCommandSender(command, commandString, mTimeout);
				getActivatedDeviceIdentifier();
				commandSender.send(mCommManager, new LandiCommandHandler(this, handler));
				break;
			}
		}
	}
	
	/**
	 * The caller's string goes out unchanged, with no framing or length added.
	 */
	@Override
	public void sendRawcommand(String command,
			DeviceResponseHandler handler){
		LandiCommandSender commandSender = new LandiCommandSender(Command.RawCommand,
				command,
				mTimeout);
		getActivatedDeviceIdentifier();
		commandSender.send(mCommManager, new LandiCommandHandler(this, handler));
	}
	/**
	 * Stores the list for parsing later replies and also sends it to the reader; the setExpected
	 * variants below only store the list and send nothing.
	 */
	@Override
	public void setAmountDOL(List parameters, DeviceResponseHandler handler){
		amountDOL = parameters;
		LandiCommandHandler deviceHandler = new LandiCommandHandler(this, handler);
		String commandString = buildConfigureDOLCommand(Command.ConfigureAmountDOLData, parameters);
		LandiCommandSender commandSender = new LandiCommandSender(Command.ConfigureAmountDOLData,
				commandString,
				mTimeout);
		getActivatedDeviceIdentifier();
		commandSender.send(mCommManager, deviceHandler);
	}
	
	/**
	 * Affects only commands built after this call.
	 */
	@Override
	public void setCommandTimeout(int timeout){
		mTimeout = timeout;
	}
	
	@Override
	public void setExpectedAmountDOL(List parameters){
		amountDOL = parameters;
	}
	
	@Override
	public void setExpectedOnlineDOL(List parameters){
		onlineDOL = parameters;
	}
	
	@Override
	public void setExpectedResponseDOL(List parameters){
		responseDOL = parameters;
	}
	
	/**
	 * Same as setAmountDOL but stores onlineDOL and selects the online list in the frame.
	 */
	@Override
	public void setOnlineDOL(List parameters, DeviceResponseHandler handler){
		onlineDOL = parameters;
		LandiCommandHandler deviceHandler = new LandiCommandHandler(this, handler);
		String commandString = buildConfigureDOLCommand(Command.ConfigureOnlineDOLData, parameters);
		LandiCommandSender commandSender = new LandiCommandSender(Command.ConfigureOnlineDOLData,
				commandString,
				mTimeout);
		getActivatedDeviceIdentifier();
		commandSender.send(mCommManager, deviceHandler);
	}
	
	/**
	 * Same pattern, storing responseDOL and selecting the response list.
	 */
	@Override
	public void setResponseDOL(List dol, DeviceResponseHandler handler){
		responseDOL = dol;
		LandiCommandHandler deviceHandler = new LandiCommandHandler(this, handler);
		String commandString = buildConfigureDOLCommand(Command.ConfigureResponseDOLData, dol);
		LandiCommandSender commandSender = new LandiCommandSender(Command.ConfigureResponseDOLData,
				commandString,
				mTimeout);
		getActivatedDeviceIdentifier();
		commandSender.send(mCommManager, deviceHandler);
	}
	
	/**
	 * Always answers NOT_SUPPORTED_BY_READER, calling the handler directly on the calling thread
	 * without a null check, so the handler must be non-null.
	 */
	@Override
	public void setUserInterfaceOptions(int callerIndex, LanguageCode languageCode,
			byte displayText, byte customText,
			DeviceResponseHandler handler){
		EnumMap<Parameter, Object> parameters = new EnumMap<Parameter, Object>(Parameter.class);
		parameters.put(Parameter.Command, Command.ConfigureUserInterfaceOptions);
		parameters.put(Parameter.ResponseCode, ResponseCode.Error);
		parameters.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		handler.onResponse(parameters);
	}
	
	/**
	 * Same unsupported answer, delivered the same direct way.
	 */
	@Override
	public void setUserInterfaceOptions(int options,
			LanguageCode languageCode,
			Boolean isCurrencySymbolPrefix,
			List<LanguageCode> currencySymbols,
			byte language1,
			byte language2,
			byte language3,
			byte language4,
			DeviceResponseHandler handler){
		EnumMap<Parameter, Object> parameters = new EnumMap<Parameter, Object>(Parameter.class);
		parameters.put(Parameter.Command, Command.ConfigureUserInterfaceOptions);
		parameters.put(Parameter.ResponseCode, ResponseCode.Error);
		parameters.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);
		handler.onResponse(parameters);
	}
	
	/**
	 * This overload sends a fixed configuration frame instead of building one from options.
	 */
	@Override
	public void setUserInterfaceOptions(DeviceResponseHandler handler){
		LandiCommandHandler deviceHandler = new LandiCommandHandler(this, handler);
		LandiCommandSender commandSender = new LandiCommandSender(Command.ConfigureUserInterfaceOptions,
				"FF81060000063A980000000100",
				mTimeout);
		getActivatedDeviceIdentifier();
		commandSender.send(mCommManager, deviceHandler);
	}
	
	/**
	 * An AsyncTask can execute only once, so a new instance is created when none exists or the
	 * last one finished; if the current one is still running, this call is only logged and its
	 * errorMessage is not used.
	 */
	protected void startCloseDeviceTask(String errorMessage){
		if((closeDeviceTask == null) ||
				(closeDeviceTask.getStatus() == AsyncTask.Status.FINISHED)){
			closeDeviceTask = new CloseDeviceTask(this, errorMessage);
		}
		if(closeDeviceTask.getStatus() == AsyncTask.Status.PENDING){
			LogUtils.write("LandiReader", "CloseDeviceTask started");
			closeDeviceTask.execute(new Void[0]);
		}else{
			LogUtils.write("LandiReader", "CloseDeviceTask is already running");
		}
	}
	
	/**
	 * Same reuse rule as startCloseDeviceTask: a running open task blocks a second start, and a
	 * finished one is replaced.
	 */
	protected void startOpenDeviceTask(){
		if((openDeviceTask == null) ||
				(openDeviceTask.getStatus() == AsyncTask.Status.FINISHED)){
			openDeviceTask = new OpenDeviceTask(this);
		}
		if(openDeviceTask.getStatus() == AsyncTask.Status.PENDING){
			LogUtils.write("LandiReader", "OpenDeviceTask started");
			openDeviceTask.execute(new Void[0]);
		}else{
			LogUtils.write("LandiReader", "OpenDeviceTask is already running");
		}
	}
	
	/**
	 * Passes a null caller handler, so no caller receives the result of the cancel.
	 */
	@Override
	public void stopWaitingForMagneticCardSwipe(){
		LogUtils.write("LandiReader", "stopReader");
		LandiCommandHandler deviceHandler = new LandiCommandHandler(this, null);
		LandiCommandSender commandSender = new LandiCommandSender(Command.CancelWait,
				"FF0B000000",
				mTimeout);
		getActivatedDeviceIdentifier();
		commandSender.send(mCommManager, deviceHandler);
	}
	
	/**
	 * Payload is the AID count as two hex digits followed by each AID's formatted string in the
	 * set's iteration order.
	 */
	@Override
	public void submitAIDList(Set aidList,
			DeviceResponseHandler handler){
		LandiCommandHandler deviceHandler = new LandiCommandHandler(this, handler);
		StringBuilder commandBuilder = new StringBuilder();
		StringBuilder buffer = new StringBuilder();
		commandBuilder.append("FF810000");
		buffer.append(String.format("%02X", aidList.size()));
		Iterator index = aidList.iterator();
		while(index.hasNext()){
			ApplicationIdentifier aid = (ApplicationIdentifier)index.next();
			buffer.append(aid.getFormattedString());
		}
		// Example: two AIDs formatting to 20 hex characters each give "02" plus 40 characters, 42
		// characters or 21 bytes, so the frame is "FF810000" + "0015" + payload + "00".
		String data = commandBuilder.append(String.format("%04X", buffer.length() / 2)).append(buffer).append("00").toString();
		LandiCommandSender commandSender = new LandiCommandSender(Command.SubmitAIDsList,
				data,
				mTimeout);
		getActivatedDeviceIdentifier();
		commandSender.send(mCommManager, deviceHandler);
	}
	
	/**
	 * Shares buildPublicKeyCommand with revokePublicKey.
	 */
	@Override
	public void submitPublicKey(PublicKey publicKey,
			DeviceResponseHandler handler){
		LandiCommandHandler deviceHandler = new LandiCommandHandler(this, handler);
		String data = buildPublicKeyCommand(publicKey);
		LandiCommandSender commandSender = new LandiCommandSender(Command.SubmitPublicKey,
				data,
				mTimeout);
		getActivatedDeviceIdentifier();
		commandSender.send(mCommManager, deviceHandler);
	}
	
	/**
	 * Frame from the overridable getReadMagStripeCommand; the reply is parsed as track data.
	 */
	@Override
	public void waitForMagneticCardSwipe(DeviceResponseHandler handler){
		LogUtils.write("LandiReader", "startMagStripeTransaction");
		LandiCommandHandler deviceHandler = new LandiCommandHandler(this, handler);
		LandiCommandSender commandSender = new LandiCommandSender(Command.WaitForMagneticCardSwipe,
				getReadMagStripeCommand(),
				mTimeout);
		getActivatedDeviceIdentifier();
		commandSender.send(mCommManager, deviceHandler);
	}
	
	/**
	 * Track 1 wins: when it parses, its four card fields overwrite any existing values; track 2 is
	 * used only when track 1 does not parse, and then only fills fields still missing.
	 */
	private static void fillCardFields(EnumMap parsedVals) {
		Track1Data track1 = Track1Data.parse(parsedVals.get(Parameter.Track1Data) != null ? parsedVals.get(Parameter.Track1Data).toString() : null);
		Track2Data track2 = Track2Data.parse(parsedVals.get(Parameter.Track2Data) != null ? parsedVals.get(Parameter.Track2Data).toString() : null);
		if (track1 != null) {
			parsedVals.put(Parameter.Last4PANDigits, track1.getLastFour());
			parsedVals.put(Parameter.PAN, track1.getAccountNumber());
			parsedVals.put(Parameter.CardHolderName, track1.getHolderName());
			parsedVals.put(Parameter.CardExpDate, track1.getExpirationDate());
		} else if (track2 != null) {
			if (!parsedVals.containsKey(Parameter.Last4PANDigits)) {
				parsedVals.put(Parameter.Last4PANDigits, track2.getLastFour());
			}
			if (!parsedVals.containsKey(Parameter.PAN)) {
				parsedVals.put(Parameter.PAN, track2.getAccountNumber());
			}
			if (!parsedVals.containsKey(Parameter.CardHolderName)) {
				parsedVals.put(Parameter.CardHolderName, track2.getHolderName());
			}
			if (!parsedVals.containsKey(Parameter.CardExpDate)) {
				parsedVals.put(Parameter.CardExpDate, track2.getExpirationDate());
			}
		}
		// Always set last, so FormatID ends as "99" even when the caller stored "A0" before
		// calling.
		parsedVals.put(Parameter.FormatID, "99");
	}
	
	/**
	 * Returns null for any command other than the three DOL configuration commands.
	 */
	private static String buildConfigureDOLCommand(Command command, List parameters) {
		StringBuilder data = new StringBuilder();
		StringBuilder buffer = new StringBuilder();
		data.append("FF8107");
		Iterator index = parameters.iterator();
		while (index.hasNext()) {
			Parameter parameter = (Parameter) index.next();
			// Each entry is the parameter's tag followed by its maximum length in one byte, capped
			// at "FF" for lengths above 255; list order is kept on the wire.
			buffer.append(parameter.getTagString());
			if (parameter.getMaxLegth() > 255) {
				buffer.append("FF");
			} else {
				buffer.append(String.format("%02X", parameter.getMaxLegth()));
			}
		}
		switch (command) {
			case ConfigureAmountDOLData:
				data.append("00");
				break;
			case ConfigureOnlineDOLData:
				data.append("01");
				break;
			case ConfigureResponseDOLData:
				data.append("02");
				break;
			default:
				return null;
		}
		// Example: two parameters with four-character tags add three bytes each, so the count is
		// "0006" and the frame is "FF8107" + selector + "0006" + entries + "00".
		data.append(String.format("%04X", buffer.length() / 2));
		data.append(buffer);
		data.append("00");
		LogUtils.write("LandiReader", "getConfigureDOLListCommand::" + data.toString());
		return data.toString();
	}
	
	/**
	 * Example: a key that formats to 300 hex characters is 150 bytes, giving "FF810200" + "0096" +
	 * key + "00".
	 */
	private static String buildPublicKeyCommand(PublicKey publicKey) {
		String keyHex = publicKey.getFormattedString();
		return "FF810200" + String.format("%04X", keyHex.length() / 2) + keyHex + "00";
	}
	
	/**
	 * Fields follow the rule set's iteration order for the command; Command itself and parameters
	 * with no value are left out. Returns null for commands other than start, complete and
	 * transaction data.
	 */
	private static String buildTransactionCommand(Map parameters) {
		StringBuilder data = new StringBuilder();
		StringBuilder buffer = new StringBuilder();
		Command command = (Command) parameters.get(Parameter.Command);
		Set rules = CommandParameterRules.getRules(command);
		Iterator index = rules.iterator();
		while(index.hasNext()){
			ParameterRule rule = (ParameterRule)index.next();
			Parameter parameter = rule.getParameter();
			Object value = parameters.get(parameter);
			if(parameter != null && parameter != Parameter.Command && value != null){
				buffer.append(parameter.getTagString());
				// Values are taken as hex strings, so the length is characters divided by two:
				// "000000001000" gives 6, "06"; a 300-byte value gives the two-byte form "012C".
				int length = value.toString().length() / 2;
				if(length > 255){
					buffer.append(String.format("%04X", length));
				}else{
					buffer.append(String.format("%02X", length));
				}
				buffer.append(value);
			}
		}
		switch (command) {
			case EMVStartTransaction:
				data.append("FF811000");
				break;
			case EMVCompleteTransaction:
				data.append("FF811500");
				break;
			case EMVTransactionData:
				data.append("FF811300");
				break;
			default:
				return null;
		}
		// The outer length counts the whole TLV buffer in bytes, followed by the trailing "00".
		data.append(String.format("%04X", buffer.length() / 2));
		data.append(buffer);
		data.append("00");
		LogUtils.write("LandiReader", "getTransactionCommand::" + command.toString() + "::" + data.toString());
		return data.toString();
	}
	
	/**
	 * The first reply byte selects how the rest is read, and every parser then starts at index 1;
	 * commands outside the four cases return an empty map.
	 */
	final EnumMap parseCommandResponse(Command command,
			List amountDOL,
			List responseDOL,
			List onlineDOL, byte[] data) {
		EnumMap parameters = new EnumMap(Parameter.class);
		try {
			// An unmatched selector byte still yields ResponseType UNKNOWN and the default
			// CardType ContactEMV in the result.
			ResponseType responseType = ResponseType.UNKNOWN;
			CardType cardType = CardType.ContactEMV;
			switch (command) {
				case EMVStartTransaction:
					// Selectors: 0 amount DOL, 1 AID list, 2 magnetic stripe, 3 contactless
					// response DOL, 4 contactless online DOL.
					if (data[0] == 0) {
						responseType = ResponseType.CONTACT_AMOUNT_DOL;
						parameters.putAll(parseTlvParameters(amountDOL, data));
					} else if (data[0] == 1) {
						responseType = ResponseType.LIST_OF_AIDS;
						parameters.put(Parameter.ListOfApplicationIdentifiers, parseAidList(data));
					} else if (data[0] == 2) {
						responseType = ResponseType.MAGNETIC_CARD_DATA;
						cardType = CardType.MagneticStripe;
						parameters.putAll(parseMagStripeData(data));
					} else if (data[0] == 3) {
						responseType = ResponseType.CONTACTLESS_RESPONSE_DOL;
						cardType = CardType.ContactlessEMV;
						parameters.putAll(parseTlvParameters(responseDOL, data));
					} else if (data[0] == 4) {
						responseType = ResponseType.CONTACTLESS_ONLINE_DOL;
						cardType = CardType.ContactlessEMV;
						parameters.putAll(parseTlvParameters(onlineDOL, data));
					}
					parameters.put(Parameter.ResponseType, responseType);
					parameters.put(Parameter.CardType, cardType);
					break;
				case EMVTransactionData:
					// Selectors 0 and 2 both read the response DOL; 1 reads the online DOL; the
					// card type stays contact EMV.
					if (data[0] == 0) {
						responseType = ResponseType.CONTACT_RESPONSE_DOL;
						parameters.putAll(parseTlvParameters(responseDOL, data));
					} else if (data[0] == 1) {
						responseType = ResponseType.CONTACT_ONLINE_DOL;
						parameters.putAll(parseTlvParameters(onlineDOL, data));
					} else if (data[0] == 2) {
						responseType = ResponseType.CONTACT_RESPONSE_DOL;
						parameters.putAll(parseTlvParameters(responseDOL, data));
					}
					parameters.put(Parameter.ResponseType, responseType);
					parameters.put(Parameter.CardType, cardType);
					break;
				case EMVCompleteTransaction:
					// Selector 1 is read with the same response DOL as selector 0 but marked
					// contactless.
					if (data[0] == 0) {
						responseType = ResponseType.CONTACT_RESPONSE_DOL;
						parameters.putAll(parseTlvParameters(responseDOL, data));
					} else if (data[0] == 1) {
						cardType = CardType.ContactlessEMV;
						responseType = ResponseType.CONTACTLESS_RESPONSE_DOL;
						parameters.putAll(parseTlvParameters(responseDOL, data));
					}
					parameters.put(Parameter.ResponseType, responseType);
					parameters.put(Parameter.CardType, cardType);
					break;
				case EMVFinalApplicationSelection:
					// Same first three selectors as EMVStartTransaction.
					if (data[0] == 0) {
						responseType = ResponseType.CONTACT_AMOUNT_DOL;
						parameters.putAll(parseTlvParameters(amountDOL, data));
					} else if (data[0] == 1) {
						responseType = ResponseType.LIST_OF_AIDS;
						parameters.put(Parameter.ListOfApplicationIdentifiers, parseAidList(data));
					} else if (data[0] == 2) {
						responseType = ResponseType.MAGNETIC_CARD_DATA;
						cardType = CardType.MagneticStripe;
						parameters.put(Parameter.ResponseType, ResponseType.MAGNETIC_CARD_DATA);
						parameters.putAll(parseMagStripeData(data));
					}
					parameters.put(Parameter.ResponseType, responseType);
					parameters.put(Parameter.CardType, cardType);
					break;
			}
		} catch (Exception e) {
			LogUtils.write("LandiReader", e);
			parameters.put(Parameter.ResponseCode, ResponseCode.Error);
		}
		return parameters;
	}
	
	// Splits a PIN response into the encrypted PIN block, the KSN and an optional MAC
	EnumMap parsePinTdesKeyPadResults(String response) {
		EnumMap parameters = new EnumMap(Parameter.class);
		int length = response.length();
		// Needs at least 36 characters, 16 for the PIN block and 20 for the KSN; a 52-character
		// response also yields a 16-character MAC.
		if (length < 36) {
			parameters.put(Parameter.ResponseCode, ResponseCode.Error);
			parameters.put(Parameter.ErrorCode, ErrorCode.InvalidCommandResponse);
		} else {
			parameters.put(Parameter.EncryptedIsoPinBlock, response.substring(0, 16));
			parameters.put(Parameter.KSN, response.substring(16, 36));
			if (length > 36) {
				parameters.put(Parameter.MACData, response.substring(36));
			}
		}
		return parameters;
	}
	
	EnumMap readMagStripeCardDetails(byte[] data) {
		return parseTrackDataBlock(data);
	}
	
	/**
	 * Same main-thread dispatch rule as postResponseOnUiThread, using a ProgressDispatcher when
	 * posting.
	 */
	void postProgressOnUiThread(DeviceResponseHandler handler, ProgressMessage message, String details) {
		if(handler != null){
			if(Looper.getMainLooper().getThread() == Thread.currentThread()){
				handler.onProgress(message, details);
			}else{
				Handler uiThreadHandler = new Handler(Looper.getMainLooper());
				uiThreadHandler.post(new ProgressDispatcher(this, handler, message, details));
			}
		}
	}
	
	// Asks the reader for the encrypted data status before the response is delivered
	void postEMVDataOnUiThread(Command command, EnumMap parameters, DeviceResponseHandler handler) {
		// The original command and its parsed parameters are handed to the handler of this
		// EncryptedDataStatus exchange; nothing is delivered to the caller from this method
		// directly.
		LandiCommandHandler deviceHandler = new LandiCommandHandler(this, command, parameters, handler);
		LandiCommandSender commandSender = new LandiCommandSender(Command.EncryptedDataStatus,
				"FF84000000",
				mTimeout);
		CommunicationManagerBase commManager = mCommManager;
		getActivatedDeviceIdentifier();
		commandSender.send(commManager, deviceHandler);
	}
	
	// Packs the encrypted track as "$formatId$base64"
	void processMagneticCardSwipeData(EnumMap parameters) {
		// EncryptedTrack must be present as a hex string, as parseKsnAndEncryptedTrack stores it;
		// its decoded bytes, not the hex text, are Base64-encoded.
		byte[] track = HexUtils.convertHexToByteArray(parameters.get(Parameter.EncryptedTrack).toString());
		// Example: FormatID "99" gives "$99$" followed by the Base64 of the track bytes, on one line.
		String packed = String.format("$%s$%s", parameters.get(Parameter.FormatID), Base64.encodeToString(track, Base64.NO_WRAP));
		parameters.put(Parameter.PackedEncryptedTrack, packed);
	}
	
	/**
	 * The whole response becomes the PIN block once it has at least 16 characters; nothing is
	 * split off.
	 */
	EnumMap parsePinMasterKeyPadResults(String response) {
		EnumMap parameters = new EnumMap(Parameter.class);
		if (response.length() < 16) {
			parameters.put(Parameter.ResponseCode, ResponseCode.Error);
			parameters.put(Parameter.ErrorCode, ErrorCode.InvalidCommandResponse);
		} else {
			parameters.put(Parameter.EncryptedIsoPinBlock, response);
		}
		return parameters;
	}
	
	EnumMap readDataStatus(byte[] data) {
		return parseKsnAndEncryptedTrack(data);
	}
	
	/**
	 * Returns -1 without calling anything when there is no manager; otherwise the manager's own
	 * result is returned, and a null identifier is passed when no device is activated.
	 */
	int openDevice() {
		int result = -1;
		if (mCommManager != null) {
			String identifier = activatedDevice != null ? activatedDevice.getIdentifier() : null;
			result = mCommManager.openDevice(identifier, openDeviceCallback);
		}
		return result;
	}
	
	// The bytes after the fixed capability block hold the serial number
	final EnumMap parseReaderCapabilities(byte[] data) {
		EnumMap parameters = new EnumMap(Parameter.class);
		// Example: a 25-byte reply from any type other than RP750x gives a 12-byte serial from
		// bytes 13 to 24; the full reply is stored as hex even when no serial bytes remain.
		int serialStart = 13;
		try {
			if (getType() == DeviceType.RP750x) {
				serialStart = 15;
			}
			int serialLength = data.length - serialStart;
			parameters.put(Parameter.TerminalCapabilities, LandiCommandHandler.bytesToHex(data));
			if (serialLength > 0) {
				byte[] serial = new byte[serialLength];
				System.arraycopy(data, serialStart, serial, 0, serialLength);
				parameters.put(Parameter.Command, Command.ReadCapabilities);
				LogUtils.write("parseReaderCapabilities", "ASCII:" + new String(serial, "UTF-8") + " HEX:" + LandiCommandHandler.bytesToHex(serial));
				parameters.put(Parameter.InterfaceDeviceSerialNumber, new String(serial, "UTF-8"));
			} else {
				LogUtils.write("parseReaderCapabilities", "corrupt data");
			}
		} catch (Exception e) {
			LogUtils.write("LandiReader", e);
		}
		return parameters;
	}
	
	/**
	 * Only replies whose first byte is 2 are parsed; any other value returns an empty map, and a
	 * failure is only logged, with no error code, so callers get whatever was parsed before it.
	 */
	static EnumMap parseKsnAndEncryptedTrack(byte[] data) {
		EnumMap parameters = new EnumMap(Parameter.class);
		try {
			byte[] ksnHex = new byte[41];
			if (data[0] == 2) {
				// Forty-one bytes from offset 2 are read as text and the KSN is their first 20
				// characters.
				System.arraycopy(data, 2, ksnHex, 0, 41);
				parameters.put(Parameter.KSN, new String(ksnHex, "UTF-8").substring(0, 20));
				int currIndex = 47;
				int len = data[46];
				// High bit set: the low bits give the number of following length bytes
				if ((len & 0x80) > 0) {
					// Example: a length byte of 0x81 means one length byte follows at 47 and the
					// track starts at 48; a length byte of 0x40 means a 64-byte track starting at
					// 47.
					int lengthBytes = len & 0x7f;
					byte[] hex = new byte[lengthBytes];
					System.arraycopy(data, 47, hex, 0, lengthBytes);
					len = HexUtils.byteArrayToInt(hex);
					currIndex += lengthBytes;
				}
				byte[] track = new byte[len];
				System.arraycopy(data, currIndex, track, 0, len);
				parameters.put(Parameter.EncryptedTrack, LandiCommandHandler.bytesToHex(track));
			}
		} catch (Exception ex) {
			LogUtils.write("LandiReader", ex);
		}
		return parameters;
	}
	
	/**
	 * Skips the selector byte, then reads fields until the index reaches the end; parseTrackField
	 * always advances by at least its five header bytes or jumps to the end, so the loop
	 * terminates.
	 */
	private EnumMap parseMagStripeData(byte[] data){
		EnumMap parameters = new EnumMap(Parameter.class);
		int index = 1;
		try{
			int length = data.length;
			while(index < length){
				index = parseTrackField(data, index, parameters);
			}
			// FormatID "A0" is replaced by "99" inside fillCardFields.
			parameters.put(Parameter.CardType, CardType.MagneticStripe);
			parameters.put(Parameter.FormatID, "A0");
			fillCardFields(parameters);
		}catch(Exception e){
			LogUtils.write("LandiReader", e);
			parameters.put(Parameter.ResponseCode, ResponseCode.Error);
		}
		return parameters;
	}
	
	/**
	 * Layout after the selector byte: a count byte, then per AID a length byte and AID bytes, a
	 * text length byte and UTF-8 text, and one version byte.
	 */
	private static List parseAidList(byte[] data){
		List aidList = new ArrayList();
		try{
			int currIndex = 1;
			int aidCount = data[1];
			currIndex = (currIndex + 1);
		int i = 0;
			// Example: one AID of 7 bytes with 4 text bytes uses 2+1+7+1+4+1 = 16 bytes; a
			// truncated entry stops the loop and the AIDs read so far are returned without an
			// error flag.
			while(i < aidCount){
				int aidhexLength = data[currIndex];
				currIndex = (currIndex + 1);
				byte[] aidHex = new byte[aidhexLength];
				System.arraycopy(data, currIndex, aidHex, 0, aidhexLength);
				String aid = LandiCommandHandler.bytesToHex(aidHex);
				currIndex += aidhexLength;
				int textLength = data[currIndex];
				currIndex = (currIndex + 1);
				byte[] textHex = new byte[textLength];
				System.arraycopy(data, currIndex, textHex, 0, textLength);
				String displayText = new String(textHex, "UTF-8");
				currIndex += textLength;
				String aidVersion = String.format("%02X", data[currIndex] & 0xFF);
				currIndex = (currIndex + 1);
				ApplicationIdentifier applicationIdentifier = new ApplicationIdentifier(aid, aidVersion, displayText);
				
				aidList.add(applicationIdentifier);
				i++;
			}
		}catch(Exception e){
			LogUtils.write("LandiReader", e);
		}
		return aidList;
	}
	
	/**
	 * Reads values in DOL order with no tags in the reply, starting after the selector byte; a
	 * failure marks ResponseCode Error and keeps values already read.
	 */
	private static EnumMap parseTlvParameters(List dol, byte[] data){
		EnumMap parameters = new EnumMap(Parameter.class);
		try{
			int currentIndex = 1;
			Iterator index = dol.iterator();
			int valueLength;
			while(index.hasNext()){
				valueLength = 0;
				Parameter param = (Parameter)index.next();
				LogUtils.write("LandiReader", "parsing param " + param.toString());
				int fixedLength;
				// Proprietary parameters and variable-length binary ones carry a two-byte length;
				// a length outside the parameter's min and max is only logged and the value is
				// still read.
				if((param.isProprietary()) || ((param.isVariableLength()) && (param.getTagValueFormat() == ValueFormat.BINARY))){
					valueLength = data[currentIndex] << 8 | data[(currentIndex + 1)] & 0xFF;
					currentIndex += 2;
					if((valueLength != 0) && ((valueLength < param.getMinLegth()) || (valueLength > param.getMaxLegth()))){
						LogUtils.write("LandiReader", param.toString() + " " + param.getTagString() + " length is inconsistent");
					}else{
						LogUtils.write("LandiReader", "param variableLength:: " + valueLength);
					}
				}else{
					// Every other parameter has no length prefix and always occupies its maximum
					// length.
					fixedLength = param.getMaxLegth();
						valueLength = fixedLength;
						LogUtils.write("LandiReader", "param isFixedLength:: " + valueLength);
				}
				// A zero length adds nothing to the map and moves the index no further.
				if(valueLength > 0){
					byte[] valueBytes = new byte[valueLength];
					System.arraycopy(data, currentIndex, valueBytes, 0, valueLength);
					
					String value = "";
					// Alphabetic formats are decoded as UTF-8 text and all other formats are
					// returned as hex. Example: a fixed 6-byte field and then a binary field with
					// length 0003 move the index 1, 7, 9, 12.
					if((param.getTagValueFormat() == ValueFormat.ALPHABETIC) ||
							(param.getTagValueFormat() == ValueFormat.ALPHANUMERIC) ||
							(param.getTagValueFormat() == ValueFormat.ALPHANUMERIC_SPECIALCHARACTERS)){
						value = new String(valueBytes, "UTF-8");
					}else{
						value = LandiCommandHandler.bytesToHex(valueBytes);
					}
					LogUtils.write("LandiReader", "tag-" + param.toString() + "::length-" + valueLength);
					parameters.put(param, value);
					currentIndex += valueLength;
				}
			}
			LogUtils.write("LandiReader", "input length" + data.length + " currIndex " + currentIndex);
		}catch(Exception e){
			LogUtils.write("LandiReader", e);
			parameters.put(Parameter.ResponseCode, ResponseCode.Error);
		}
		return parameters;
	}
	
	// Parses one track field and returns the index of the next field
	private static int parseTrackField(byte[] data, int currentIndex, EnumMap parameters) {
		int ret;
		try {
			// Field layout: one id byte, two status bytes that must both be zero, a two-byte
			// length, then the data; e.g. id 2, 00 00, 00 13 and 19 bytes stores Track2Data and
			// returns start + 5 + 19.
			int startIdx = currentIndex;
			byte fieldId = data[startIdx];
			startIdx++;
			boolean isFieldDataCorrect = data[startIdx] == 0 && data[(startIdx + 1)] == 0;
			startIdx += 2;
			int strLength = data[startIdx] * 256 + data[(startIdx + 1)];
			startIdx += 2;
			ret = startIdx;
			// A rejected field consumes only its five header bytes; an accepted field with an
			// unknown id returns past the end so the caller stops.
			if ((isFieldDataCorrect) && (strLength > 0) && (startIdx + strLength <= data.length)) {
				byte[] strToParseBytes = new byte[strLength];
				for (int i = 0; i < strLength; i++) {
					strToParseBytes[i] = data[(startIdx + i)];
				}
				switch (fieldId) {
					case 1:
						parameters.put(Parameter.Track1Data, LandiCommandHandler.bytesToHex(strToParseBytes));
						break;
					case 2:
						parameters.put(Parameter.Track2Data, LandiCommandHandler.bytesToHex(strToParseBytes));
						break;
					case 3:
						parameters.put(Parameter.Track3Data, LandiCommandHandler.bytesToHex(strToParseBytes));
						break;
					case 4:
						parameters.put(Parameter.VirtualTrackData, LandiCommandHandler.bytesToHex(strToParseBytes));
						break;
					default:
						ret = data.length;
						break;
				}
				ret += strLength;
			}
		} catch (Exception ex) {
			LogUtils.write("Exception", ex.getMessage());
			// Any exception ends the caller's loop by returning the array length.
			ret = data.length;
		}
		return ret;
	}
	
	/**
	 * Uses the same TLV field rules as buildTransactionCommand, except the two-byte value length
	 * starts above 127 instead of 255, e.g. 200 bytes gives "00C8".
	 */
	private static String buildTransactionStopCommand(Map parameters) {
		StringBuilder data = new StringBuilder();
		StringBuilder buffer = new StringBuilder();
		Command command = (Command) parameters.get(Parameter.Command);
		Set rules = CommandParameterRules.getRules(command);
		data.append("FF811600");
		Iterator index = rules.iterator();
		while(index.hasNext()){
			ParameterRule rule = (ParameterRule)index.next();
			Parameter parameter = rule.getParameter();
			Object value = parameters.get(parameter);
			if(parameter != null && parameter != Parameter.Command && value != null){
				buffer.append(parameter.getTagString());
				int length = value.toString().length() /2;
				if(length > 127){
					buffer.append(String.format("%04X", length));
				}else{
					buffer.append(String.format("%02X", length));
				}
				buffer.append(value);
			}
		}
		// With no values the frame is "FF811600" + "0000" + "00".
		data.append(String.format("%04X", buffer.length() / 2));
		if(buffer.length() > 0){
			data.append(buffer);
		}
		data.append("00");
		LogUtils.write("LandiReader", "getTransactionStopCommand::" + data.toString());
		return data.toString();
	}
	
	/**
	 * Track 1 starts with a status byte of 0 and a two-byte length; each later track is read only
	 * if bytes remain and its own status byte is 0, nesting track 2, track 3 and the virtual track
	 * in that order.
	 */
	private EnumMap parseTrackDataBlock(byte[] data){
		EnumMap parameters = new EnumMap(Parameter.class);
		try{
			int length = data.length;
			if (data[0] == 0) {
				int buffer = data[1] * 256 + data[2];
				byte[] track1AsciiHex = new byte[buffer];  
				for (int i = 0; i < track1AsciiHex.length; i++) {
					// Each track 1 byte has 32 added before hex encoding, and tracks 2 and 3 add
					// 48; e.g. a raw track 2 byte 5 becomes 53, hex "35". Virtual track bytes are
					// kept as they are.
					track1AsciiHex[i] = (byte)(data[(3 + i)] + 32);
				}
				String track1Data = LandiCommandHandler.bytesToHex(track1AsciiHex);
				parameters.put(Parameter.Track1Data, track1Data);
				
				// Example: [0, 0, 3, a, b, c, 0, 0, 2, x, y] puts track 1 at indexes 3 to 5, the
				// next status at 6 and track 2 at 9 and 10.
				int nextStartIdx = 3 + buffer;
				if ((nextStartIdx < length) && (data[nextStartIdx] == 0)) {
					int track2Length = data[(nextStartIdx + 1)] * 256 + data[(nextStartIdx + 1 + 1)];
					byte[] track2AsciiHex = new byte[track2Length]; 
					for (int i = 0; i < track2Length; i++) {
						track2AsciiHex[i] = (byte)(data[(nextStartIdx + 3 + i)] + 48);
					}
					String track2Data = LandiCommandHandler.bytesToHex(track2AsciiHex);
					parameters.put(Parameter.Track2Data, track2Data);
					
					nextStartIdx = nextStartIdx + 3 + track2Length;
					if ((nextStartIdx < length) && (data[nextStartIdx] == 0)) {
						int track3Length = data[(nextStartIdx + 1)] * 256 + data[(nextStartIdx + 1 + 1)];
						byte[] track3AsciiHex = new byte[track3Length];  
						for (int i = 0; i < track3Length; i++) {
							track3AsciiHex[i] = (byte)(data[(nextStartIdx + 3 + i)] + 48);
						}
						String track3Data = LandiCommandHandler.bytesToHex(track3AsciiHex);
						parameters.put(Parameter.Track3Data, track3Data);
						
						nextStartIdx = nextStartIdx + 3 + track3Length;
						if ((nextStartIdx < length) && (data[nextStartIdx] == 0)) {
							int virtualTrackLength = data[(nextStartIdx + 1)] * 256 + data[(nextStartIdx + 1 + 1)];
							byte[] trackBytes = new byte[virtualTrackLength];  
							for (int i = 0; i < virtualTrackLength; i++) {
								trackBytes[i] = data[(nextStartIdx + 3 + i)];
							}
							String strVirtual = LandiCommandHandler.bytesToHex(trackBytes);
							parameters.put(Parameter.VirtualTrackData, strVirtual);
						}
					}
				}
			} else {
				parameters.put(Parameter.ResponseCode, ResponseCode.Error);
				parameters.put(Parameter.ErrorCode, ErrorCode.TRACK_READ_ERROR);
			}
			// These fields are set even after a track read error, and FormatID then becomes "99"
			// in fillCardFields.
			parameters.put(Parameter.FormatID, "A0");
			parameters.put(Parameter.CardType, CardType.MagneticStripe);
			parameters.put(Parameter.PackedEncryptedTrack, "$A0$");
			fillCardFields(parameters);
		}catch(Exception e){
			LogUtils.write("LandiReader", e);
			parameters.put(Parameter.ResponseCode, ResponseCode.Error);
		}
		return parameters;
	}
}
