/*
 * Translates swiper controller events into responses and progress updates for whichever request
 * handlers the shared G2XDeviceManager currently holds. Swipe results go to cardSwipeHandler, KSN
 * results go to ksnHandler, and plug and presence events go to statusHandler. Each callback reads
 * these fields at event time, so a handler set or cleared on the manager changes who is notified.
 * Decode errors, interrupts and timeouts choose ksnHandler before cardSwipeHandler, while onError
 * and onGetKsnCompleted route by manager.pendingCommand instead. Only onGetKsnCompleted clears
 * manager state after responding.
 */
package com.valnetia.roamreaderunifiedapi.magstripereaders;

import android.text.TextUtils;

import com.bbpos.swiper.SwiperController;
import com.bbpos.swiper.SwiperController.SwiperStateChangedListener;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.EnumMap;
import java.util.HashMap;

final class G2XSwiperEventListener implements SwiperStateChangedListener
{
	private G2XDeviceManager manager;

	G2XSwiperEventListener(G2XDeviceManager manager)
	{
		this.manager = manager;
	}

	@Override
	public final void onCardSwipeDetected()
	{
		LogUtils.write(manager.logTag, "onCardSwipeDetected");
		// This is progress only; with no swipe request pending, the detection is just logged.
		if (manager.cardSwipeHandler != null) {
			manager.cardSwipeHandler.onProgress(ProgressMessage.SwipeDetected, "Swipe detected...");
		}
	}

	@Override
	public final void onDecodeCompleted(final HashMap data)
	{
		LogUtils.write(manager.logTag, "onDecodeCompleted");
		// Only the key names of the decoded map are logged, not their values.
		LogUtils.write(manager.logTag, data.keySet());
		
		// Without a swipe request, the decoded data is logged by key and then dropped.
		if (manager.cardSwipeHandler != null) {
			EnumMap<Parameter, Object> responseData = new EnumMap<>(Parameter.class);
			responseData.put(Parameter.Command, Command.WaitForMagneticCardSwipe);
			// The packed track is always added, built from the raw formatID, encTrack and
			// partialTrack entries, which are not null-checked here even though the individual
			// copies below are.
			responseData.put(Parameter.PackedEncryptedTrack, SwiperController.packEncTrackData((String) data.get("formatID"), (String) data.get("encTrack"), (String) data.get("partialTrack")));
			// Each optional field is copied only when present, so callers see a missing key rather
			// than a null value; for example, a swipe with no cardholder name yields no
			// CardHolderName entry.
			if (data.get("encTrack") != null) {
				responseData.put(Parameter.EncryptedTrack, data.get("encTrack"));
			}
			if (data.get("formatID") != null) {
				responseData.put(Parameter.FormatID, data.get("formatID"));
			}
			if (data.get("partialTrack") != null) {
				responseData.put(Parameter.PartialTrackData, data.get("partialTrack"));
			}
			if (data.get("ksn") != null) {
				responseData.put(Parameter.KSN, data.get("ksn"));
			}
			if (data.get("maskedPAN") != null) {
				responseData.put(Parameter.PAN, data.get("maskedPAN"));
			}
			if (data.get("cardholderName") != null) {
				responseData.put(Parameter.CardHolderName, data.get("cardholderName"));
			}
			if (data.get("expiryDate") != null) {
				responseData.put(Parameter.CardExpDate, data.get("expiryDate"));
			}
			
			// Success is set once a handler exists, whatever fields were found. cardSwipeHandler
			// is not cleared, so it also hears later swipe and failure events.
			responseData.put(Parameter.ResponseCode, ResponseCode.Success);
			manager.cardSwipeHandler.onResponse(responseData);
		}
	}

	@Override
	public final void onDecodeError(SwiperController.DecodeResult decodeError)
	{
		// When neither request handler is set, the decode error is dropped without being logged.
		if (manager.cardSwipeHandler != null || manager.ksnHandler != null) {
			String errorMessage;
			ErrorCode errorType;
			// Each known decode result maps to a log message and an ErrorCode for the caller. Any
			// other value, including null, falls through to the unknown-error case.
			if (decodeError == SwiperController.DecodeResult.DECODE_SWIPE_FAIL) {
			    errorMessage = "Swipe fail";
			    errorType = ErrorCode.G4X_DECODE_SWIPE_FAIL;
            } else if (decodeError == SwiperController.DecodeResult.DECODE_TAP_FAIL) {
                errorMessage = "Tap fail";
                errorType = ErrorCode.G4X_DECODE_TAP_FAIL;
            } else if (decodeError == SwiperController.DecodeResult.DECODE_CRC_ERROR) {
                errorMessage = "CRC error";
                errorType = ErrorCode.G4X_DECODE_CRC_ERROR;
            } else if (decodeError == SwiperController.DecodeResult.DECODE_COMM_ERROR) {
                errorMessage = "Communication error";
                errorType = ErrorCode.G4X_DECODE_COMM_ERROR;
            } else if (decodeError == SwiperController.DecodeResult.DECODE_CARD_NOT_SUPPORTED) {
                errorMessage = "Card not supported";
                errorType = ErrorCode.G4X_DECODE_CARD_NOT_SUPPORTED;
            } else {
                errorMessage = "Unknown decode error";
                errorType = ErrorCode.G4x_DECODE_UNKNOWN_ERROR;
            }
			
			LogUtils.write(manager.logTag, errorMessage);
			LogUtils.write(manager.logTag, "Swiper state = " + manager.swiperController.getSwiperState());
			
			EnumMap<Parameter, Object> responseData = new EnumMap<>(Parameter.class);
			responseData.put(Parameter.ResponseCode, ResponseCode.Error);
			responseData.put(Parameter.ErrorCode, errorType);
			// ksnHandler takes priority: if both handlers are set, only the KSN request hears the
			// error.
			if (manager.ksnHandler != null) {
				responseData.put(Parameter.Command, Command.RetrieveKSN);
				manager.ksnHandler.onResponse(responseData);
			} else if (manager.cardSwipeHandler != null) {
				responseData.put(Parameter.Command, Command.WaitForMagneticCardSwipe);
				manager.cardSwipeHandler.onResponse(responseData);
			}

		}
	}

	@Override
	public final void onDevicePlugged()
	{
		LogUtils.write(manager.logTag, "onDevicePlugged");
		// The IllegalStateException caught here can only come from the onConnected call, and it is
		// reported to the same handler through onError.
		try {
			if (manager.statusHandler != null) {
				manager.statusHandler.onConnected();
			}
		} catch (IllegalStateException e) {
			LogUtils.write(manager.logTag, "Invalid state");
			if (manager.statusHandler  != null) {
                manager.statusHandler.onError("Swiper is in invalid state.");
            }
		}
	}

	@Override
	public final void onDeviceUnplugged()
	{
		LogUtils.write(manager.logTag, "onDeviceUnplugged");
		// With no status handler registered, the unplug is only logged.
		if (manager.statusHandler != null) {
			manager.statusHandler.onDisconnected();
		} else {
			LogUtils.write(manager.logTag, "Swiper is in Invalid state.");
		}
	}

	@Override
	public final void onError(String errorMessage)
	{
		LogUtils.write(manager.logTag, "onError::" + errorMessage);
		// The Command entry echoes manager.pendingCommand, which may be null, and ErrorDetails
		// carries the controller's own message text.
		EnumMap<Parameter, Object> responseData = new EnumMap<>(Parameter.class);
		responseData.put(Parameter.ResponseCode, ResponseCode.Error);
		responseData.put(Parameter.Command, manager.pendingCommand);
		responseData.put(Parameter.ErrorDetails, errorMessage);
		// Routing here follows the pending command, not handler priority. For any other pending
		// command, including none, the error is only logged.
		if (manager.pendingCommand == Command.RetrieveKSN) {
			responseData.put(Parameter.ErrorCode, ErrorCode.ERROR_READING_KSN);
			if (manager.ksnHandler != null) {
				manager.ksnHandler.onResponse(responseData);
			}
		} else if (manager.pendingCommand == Command.WaitForMagneticCardSwipe) {
			responseData.put(Parameter.ErrorCode, ErrorCode.ReaderGeneralError);
			if (manager.cardSwipeHandler != null) {
				manager.cardSwipeHandler.onResponse(responseData);
			}
		}
	}

	@Override
	public final void onGetKsnCompleted(String ksn)
	{
		LogUtils.write(manager.logTag, "onGetKsnCompleted::" + ksn);
		// KSN results that arrive while no RetrieveKSN is pending are ignored.
		if (manager.pendingCommand == Command.RetrieveKSN) {
			EnumMap<Parameter, Object> responseData = new EnumMap<>(Parameter.class);
			responseData.put(Parameter.Command, Command.RetrieveKSN);
			// A null or empty KSN is reported as ERROR_READING_KSN; for example, ksn = "" gives
			// ResponseCode.Error with no KSN entry.
			if (!TextUtils.isEmpty(ksn)) {
				responseData.put(Parameter.KSN, ksn);
				responseData.put(Parameter.ResponseCode, ResponseCode.Success);
			} else {
				responseData.put(Parameter.ResponseCode, ResponseCode.Error);
				responseData.put(Parameter.ErrorCode, ErrorCode.ERROR_READING_KSN);
			}
		
			if (manager.ksnHandler != null) {
				manager.ksnHandler.onResponse(responseData);
			}
		
			// Clearing both fields ends the request, so a repeated KSN callback is dropped and
			// later failure events fall through to cardSwipeHandler.
			manager.pendingCommand = null;
			manager.ksnHandler = null;
		}
	}

	@Override
	public final void onInterrupted()
	{
		LogUtils.write(manager.logTag, "onInterrupted");
		// Uses the same priority as decode errors: a pending KSN request hears the interruption
		// before a swipe request does. Neither handler is cleared afterward.
		EnumMap<Parameter, Object> responseData = new EnumMap<>(Parameter.class);
		responseData.put(Parameter.ResponseCode, ResponseCode.Error);
		responseData.put(Parameter.ErrorCode, ErrorCode.ReaderInterrupted);
		if (manager.ksnHandler != null) {
			responseData.put(Parameter.Command, Command.RetrieveKSN);
			manager.ksnHandler.onResponse(responseData);
		} else if (manager.cardSwipeHandler != null) {
			responseData.put(Parameter.Command, Command.WaitForMagneticCardSwipe);
			manager.cardSwipeHandler.onResponse(responseData);
		}
	}

	@Override
	public final void onNoDeviceDetected()
	{
		// Only logged; no handler is told that no device was found.
		LogUtils.write(manager.logTag, "onNoDeviceDetected");
	}

	@Override
	public final void onSwiperHere(boolean swiperHere)
	{
		LogUtils.write(manager.logTag, "onSwiperHere::" + swiperHere);
		// An absent swiper is only logged, so statusHandler hears only the positive case, through
		// onConnected.
		if (!swiperHere) {
			LogUtils.write(manager.logTag, "Swiper is in Invalid state.");
		} else if (manager.statusHandler != null) {
			manager.statusHandler.onConnected();
		}
	}

	@Override
	public final void onTimeout()
	{
		LogUtils.write(manager.logTag, "onTimeout");
		// Reported as ReaderTimeout, using the same ksnHandler-first choice as onInterrupted.
		EnumMap<Parameter, Object> responseData = new EnumMap<>(Parameter.class);
		responseData.put(Parameter.ResponseCode, ResponseCode.Error);
		responseData.put(Parameter.ErrorCode, ErrorCode.ReaderTimeout);
		if (manager.ksnHandler != null) {
			responseData.put(Parameter.Command, Command.RetrieveKSN);
			manager.ksnHandler.onResponse(responseData);
		} else if (manager.cardSwipeHandler != null) {
			responseData.put(Parameter.Command, Command.WaitForMagneticCardSwipe);
			manager.cardSwipeHandler.onResponse(responseData);
		}
	}

	@Override
	public final void onWaitingForCardSwipe()
	{
		LogUtils.write(manager.logTag, "onWaitingForCardSwipe");
		// Forwarded as progress only while a swipe request is active.
		if (manager.cardSwipeHandler != null) {
			manager.cardSwipeHandler.onProgress(ProgressMessage.WaitingforCardSwipe, "Waiting for card swipe...");
		}
	}

	@Override
	public final void onWaitingForDevice()
	{
		// Logged only; no handler is notified.
		LogUtils.write(manager.logTag, "onWaitingForDevice");
	}
}
