/*
 * Turns swiper controller callbacks into EnumMap<Parameter,Object> responses, progress messages
 * and status calls on the handlers held by the shared G2XDeviceManager. Swipe results go to
 * cardSwipeHandler, KSN results go to ksnHandler, and plug and presence changes go to
 * statusHandler; every handler is null-checked, so an unset one drops the event after logging.
 * Decode errors, timeouts and interruptions are routed by which handler is set, with ksnHandler
 * first, while onError and onGetKsnCompleted route by manager.pendingCommand. Within this
 * listener, only onGetKsnCompleted clears pendingCommand. Each response map carries both Command
 * and ResponseCode so the receiver can tell which request it answers.
 */
package com.valnetia.roamreaderunifiedapi.magstripereaders;

import android.text.TextUtils;

import com.bbpos.swiper.SwiperController;
import com.bbpos.swiper.SwiperController.DecodeResult;
import com.bbpos.swiper.SwiperController.SwiperStateChangedListener;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.EnumMap;
import java.util.HashMap;

/**
 * Handles events triggered by the BBPOS swiper reader
 */
final class SwiperEventListener implements SwiperStateChangedListener {

	/**
	 * The listener keeps no state of its own; every callback reads this manager's log tag, and
	 * most also read its handlers, controller or pendingCommand.
	 */
	private G2XDeviceManager manager;

	SwiperEventListener(G2XDeviceManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onCardSwipeDetected() {
		LogUtils.write(manager.logTag,"onCardSwipeDetected");
		if (manager.cardSwipeHandler != null) {
			manager.cardSwipeHandler.onProgress(
					ProgressMessage.SwipeDetected,
					"Swipe detected...");
		}
	}

	@Override
	public final void onDecodeCompleted(HashMap<String, String> decodeData) {
		LogUtils.write(manager.logTag,"onDecodeCompleted");
		// Only the key names are logged here, so the decoded values themselves do not reach the
		// log at this point.
		LogUtils.write(manager.logTag,decodeData.keySet());
		if (manager.cardSwipeHandler != null) {
			EnumMap<Parameter, Object> map = new EnumMap<Parameter, Object>(Parameter.class);
			map.put(Parameter.Command, Command.WaitForMagneticCardSwipe);
			// The packed track is always put, even when formatID, encTrack or partialTrack is
			// absent; whatever packEncTrackData returns for those inputs is passed on unchanged.
			map.put(
					Parameter.PackedEncryptedTrack,
					SwiperController.packEncTrackData(
							decodeData.get("formatID"),
							decodeData.get("encTrack"),
							decodeData.get("partialTrack")));
			// The separate fields below are copied only when present, so a missing key leaves its
			// Parameter out of the map instead of mapping it to null; for example, a decode with
			// no cardholderName yields a map without CardHolderName.
			if (decodeData.get("encTrack") != null) {
				map.put(Parameter.EncryptedTrack, decodeData.get("encTrack"));
			}
			if (decodeData.get("formatID") != null) {
				map.put(Parameter.FormatID, decodeData.get("formatID"));
			}
			if (decodeData.get("partialTrack") != null) {
				map.put(Parameter.PartialTrackData, decodeData.get("partialTrack"));
			}
			if (decodeData.get("ksn") != null) {
				map.put(Parameter.KSN, decodeData.get("ksn"));
			}
			if (decodeData.get("maskedPAN") != null) {
				map.put(Parameter.PAN, decodeData.get("maskedPAN"));
			}
			if (decodeData.get("cardholderName") != null) {
				map.put(Parameter.CardHolderName, decodeData.get("cardholderName"));
			}
			if (decodeData.get("expiryDate") != null) {
				map.put(Parameter.CardExpDate, decodeData.get("expiryDate"));
			}

			// Success is reported whenever decoding completes, whichever optional fields were
			// present.
			map.put(Parameter.ResponseCode,ResponseCode.Success);
			manager.cardSwipeHandler.onResponse(map);
		}
	}

	@Override
	public final void onDecodeError(DecodeResult decodeResult) {
		if (manager.cardSwipeHandler != null) {
			ErrorCode errorCode;
			String errorMessage;
			// Each listed DecodeResult maps to a log message and a matching ErrorCode; any other
			// value falls to the unknown-error code.
			if (decodeResult == DecodeResult.DECODE_SWIPE_FAIL) {
				errorMessage = "Swipe fail";
				errorCode = ErrorCode.G4X_DECODE_SWIPE_FAIL;
			} else if (decodeResult == DecodeResult.DECODE_TAP_FAIL) {
				errorMessage = "Tap fail";
				errorCode = ErrorCode.G4X_DECODE_TAP_FAIL;
			} else if (decodeResult == DecodeResult.DECODE_CRC_ERROR) {
				errorMessage = "CRC error";
				errorCode = ErrorCode.G4X_DECODE_CRC_ERROR;
			} else if (decodeResult == DecodeResult.DECODE_COMM_ERROR) {
				errorMessage = "Communication error";
				errorCode = ErrorCode.G4X_DECODE_COMM_ERROR;
			} else if (decodeResult == DecodeResult.DECODE_CARD_NOT_SUPPORTED) {
				errorMessage = "Card not supported";
				errorCode = ErrorCode.G4X_DECODE_CARD_NOT_SUPPORTED;
			} else {
				errorMessage = "Unknown decode error";
				errorCode = ErrorCode.G4x_DECODE_UNKNOWN_ERROR;
			}

			LogUtils.write(manager.logTag, errorMessage);
			LogUtils.write(manager.logTag,"Swiper state = "
					+ manager.swiperController.getSwiperState());
			EnumMap<Parameter, Object> map = new EnumMap<Parameter, Object>(Parameter.class);
			map.put(Parameter.ResponseCode,ResponseCode.Error);
			map.put(Parameter.ErrorCode, errorCode);
			// The outer check needs cardSwipeHandler, yet the error goes to ksnHandler, labelled
			// RetrieveKSN, whenever one is set; the swipe handler receives it only when ksnHandler
			// is null.
			if(manager.ksnHandler != null) {
				map.put(Parameter.Command,Command.RetrieveKSN);
				manager.ksnHandler.onResponse(map);
			}
			else if(manager.cardSwipeHandler != null) {
				map.put(Parameter.Command,Command.WaitForMagneticCardSwipe);
				manager.cardSwipeHandler.onResponse(map);
			}
		}
	}

	@Override
	public final void onDevicePlugged() {
		LogUtils.write(manager.logTag,"onDevicePlugged");
		try {
			// Presence is probed only while the controller is idle, so a plug event during an
			// active read issues no new command; onSwiperHere below turns a presence result into
			// connect or disconnect status.
			if (manager.swiperController != null) {
				if (manager.swiperController.getSwiperState() == SwiperController.SwiperControllerState.STATE_IDLE) {
					manager.swiperController.isSwiperHere();
				}
			}
		} catch (IllegalStateException ex) {
			LogUtils.write(manager.logTag,"Invalid state");
			if (manager.statusHandler != null) {
				manager
						.statusHandler
						.onError("Swiper is in invalid state.");
			}
		}
	}

	@Override
	public final void onDeviceUnplugged() {
		LogUtils.write(manager.logTag,"onDeviceUnplugged");
		if (manager.statusHandler != null) {
			manager.statusHandler.onDisconnected();
		}
		else {
			LogUtils.write(manager.logTag,"Swiper is in Invalid state.");
		}
	}

	@Override
	public final void onError(String errorMessage) {
		LogUtils.write(manager.logTag,"onError::" + errorMessage);
		EnumMap<Parameter,Object> map = new EnumMap<Parameter, Object>(Parameter.class);
		map.put(Parameter.ResponseCode,ResponseCode.Error);
		// Command is copied from pendingCommand; when that is null or any command other than the
		// two checked below, the map is built but handed to no handler.
		map.put(Parameter.Command,manager.pendingCommand);
		map.put(Parameter.ErrorDetails,errorMessage);
		if(manager.pendingCommand == Command.RetrieveKSN) {
			map.put(Parameter.ErrorCode, ErrorCode.ERROR_READING_KSN);
			if (manager.ksnHandler != null) {
				manager.ksnHandler.onResponse(map);
			}
		}
		else if(manager.pendingCommand == Command.WaitForMagneticCardSwipe) {
			map.put(Parameter.ErrorCode, ErrorCode.ReaderGeneralError);
			if(manager.cardSwipeHandler != null) {
				manager.cardSwipeHandler.onResponse(map);
			}
		}
	}

	@Override
	public final void onGetKsnCompleted(String ksn) {
		LogUtils.write(manager.logTag,"onGetKsnCompleted::" + ksn);
		// A KSN is accepted only while RetrieveKSN is pending; otherwise it is just logged.
		if (manager.pendingCommand == Command.RetrieveKSN) {
			EnumMap<Parameter, Object> parameters = new EnumMap<Parameter, Object>(Parameter.class);
			parameters.put(Parameter.Command, Command.RetrieveKSN);
			// A null or zero-length ksn is reported as Error with ERROR_READING_KSN instead of
			// Success.
			if (!TextUtils.isEmpty(ksn)) {
				parameters.put(Parameter.KSN, ksn);
				parameters.put(Parameter.ResponseCode, ResponseCode.Success);
			}
			else {
				parameters.put(Parameter.ResponseCode, ResponseCode.Error);
				parameters.put(Parameter.ErrorCode, ErrorCode.ERROR_READING_KSN);
			}
			if (manager.ksnHandler != null) {
				manager.ksnHandler.onResponse(parameters);
			}
			// Cleared whether or not a handler received the result, so a second KSN callback is
			// ignored by the check above.
			manager.pendingCommand = null;
		}
	}

	@Override
	public final void onInterrupted() {
		LogUtils.write(manager.logTag,"onInterrupted");
		EnumMap<Parameter,Object> map = new EnumMap<Parameter, Object>(Parameter.class);
		map.put(Parameter.ResponseCode,ResponseCode.Error);
		map.put(Parameter.ErrorCode, ErrorCode.ReaderInterrupted);
		// ksnHandler takes priority over cardSwipeHandler, and with neither set the interruption
		// is only logged.
		if(manager.ksnHandler != null) {
			map.put(Parameter.Command,Command.RetrieveKSN);
			manager.ksnHandler.onResponse(map);
		}
		else if(manager.cardSwipeHandler != null) {
			map.put(Parameter.Command,Command.WaitForMagneticCardSwipe);
			manager.cardSwipeHandler.onResponse(map);
		}
	}

	@Override
	public final void onNoDeviceDetected() {
		LogUtils.write(manager.logTag,"onNoDeviceDetected");
	}

	@Override
	public final void onSwiperHere(boolean swiperState) {
		LogUtils.write(manager.logTag,"onSwiperHere::" + swiperState);
		if (manager.statusHandler != null) {
			// A false result sends status to disconnected and then reports an error, in that
			// order.
			if (swiperState) {
				manager.statusHandler.onConnected();
			}
			else {
				LogUtils.write(manager.logTag,"Swiper is in Invalid state.");
				manager.statusHandler.onDisconnected();
				manager.statusHandler.onError("Connected Device is not G4x");
			}
		}
	}

	@Override
	public final void onTimeout() {
		LogUtils.write(manager.logTag,"onTimeout");
		EnumMap<Parameter,Object> map = new EnumMap<Parameter, Object>(Parameter.class);
		map.put(Parameter.ResponseCode,ResponseCode.Error);
		map.put(Parameter.ErrorCode, ErrorCode.ReaderTimeout);
		// ErrorCode is ReaderTimeout for both targets; only the Command written differs, following
		// the handler chosen rather than pendingCommand.
		if(manager.ksnHandler != null) {
			map.put(Parameter.Command,Command.RetrieveKSN);
			manager.ksnHandler.onResponse(map);
		}
		else if(manager.cardSwipeHandler != null) {
			map.put(Parameter.Command,Command.WaitForMagneticCardSwipe);
			manager.cardSwipeHandler.onResponse(map);
		}
	}

	@Override
	public final void onWaitingForCardSwipe() {
		LogUtils.write(manager.logTag,"onWaitingForCardSwipe");
		// Only progress is reported here; the final result arrives through onDecodeCompleted or
		// one of the error callbacks.
		if(manager.cardSwipeHandler != null) {
			manager.cardSwipeHandler.onProgress(ProgressMessage.WaitingforCardSwipe, "Waiting for card swipe...");
		}
	}

	@Override
	public final void onWaitingForDevice() {
		// Only logged; no handler is told about this state.
		LogUtils.write(manager.logTag,"onWaitingForDevice");

	}

}
