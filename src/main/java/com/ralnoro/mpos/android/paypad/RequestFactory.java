/*
 * Builds the parameter payload for each PayPad request and passes it to the shared
 * BtProtocolPacket, keeping it in the static pendingParams between steps. When DevPowerManagement
 * marks the device asleep, sendRequestParams sends a wake packet first and lets a RequestSendTimer
 * deliver the request 500 ms later. Public keys and AID entries load one at a time: sendKeyRequest
 * sends the last entry, and each success reply reaching KeyListnere sends the next. When none are
 * left, the matching FINISHED code is sent. With Utilities.usb_bt set, each entry send arms a 1.5
 * s timeout, and a 1 s retry timer covers the sleep case.
 */
package com.ralnoro.mpos.android.paypad;

import android.os.CountDownTimer;

import com.ralnoro.mpos.android.FprParams;
import com.ralnoro.mpos.android.RequestType;
import com.ralnoro.mpos.android.contract.IKeyListener;
import com.ralnoro.mpos.android.contract.IRequest;
import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.request.AIDParameters;
import com.ralnoro.mpos.android.request.CAPublicKey;
import com.ralnoro.mpos.android.request.CSRCertUpdation;
import com.ralnoro.mpos.android.request.CSRKeyRequest;
import com.ralnoro.mpos.android.request.DateTimeRequest;
import com.ralnoro.mpos.android.request.DevPowerManagement;
import com.ralnoro.mpos.android.request.EMVIssuerScript;
import com.ralnoro.mpos.android.request.FprImageRequest;
import com.ralnoro.mpos.android.request.FprRequest;
import com.ralnoro.mpos.android.request.GenericDataRequest;
import com.ralnoro.mpos.android.request.ICCDLRequest;
import com.ralnoro.mpos.android.request.ICCRCRequest;
import com.ralnoro.mpos.android.request.KeyInjectorRequest;
import com.ralnoro.mpos.android.request.LoadAIDList;
import com.ralnoro.mpos.android.request.LoadPublicKeys;
import com.ralnoro.mpos.android.request.MsrRequest;
import com.ralnoro.mpos.android.request.NFCDefaultRequest;
import com.ralnoro.mpos.android.request.NFCKeyStoreRequest;
import com.ralnoro.mpos.android.request.NFCReadRequest;
import com.ralnoro.mpos.android.request.NFCWriteRequest;
import com.ralnoro.mpos.android.request.PinRequest;
import com.ralnoro.mpos.android.request.SGTIN_Request;
import com.ralnoro.mpos.android.request.SetBluetoothSettings;
import com.ralnoro.mpos.android.request.StopTransaction;
import com.ralnoro.mpos.android.request.TransactionResponse;
import com.ralnoro.mpos.android.request.UpdateFirmware;
import com.ralnoro.mpos.android.response.CSRKeyResponse;
import com.ralnoro.mpos.android.response.DateTimeResponse;
import com.ralnoro.mpos.android.response.KeyInjectorResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;
import com.ralnoro.mpos.android.utils.ProtocolMapping;
import com.ralnoro.mpos.android.utils.Utilities;

/**
 * This class contains methods to implement requests for PayPad.
 */
public class RequestFactory implements IKeyListener {

    /**
     * Holds the object that getInstance creates on its first call and returns on every later call.
     */
    private static RequestFactory instance;
    public RequestFactory() {
        // Makes sure the DeviceResponse singleton exists before any reply has to be turned into a
        // response.
        DeviceResponse.getInstance();
    }

    //To append params
    static String pendingParams = "";
    /**
     * The retry timers read this and pendingParams when they fire, not when they are created; the
     * send timer keeps the pendingParams of its request.
     */
    static BtProtocolPacket btProtocol = BtProtocolPacket.getInstance();
    /**
     * Method to encode and send requests to PayPad based on request code
     *
     * @param requestCode Request Code Sent By User
     * @param request     IRequest Object
     */
    public static void sendRequestParams(int requestCode, IRequest request) {

        // Each case casts request to the class that matches the code, so a request of another
        // class throws ClassCastException. Codes that take no parameters set pendingParams to an
        // empty string. Most other cases join their fields with "|" and then hex-encode the whole
        // string.
        switch (requestCode) {
            case AppPrototcol.INIT:         /** INITIALIZE **/
                pendingParams = "";
                break;

            case AppPrototcol.GET_DEVICEINFO:         /** Device Info Request **/
                pendingParams = "";
                break;

            case AppPrototcol.SET_DATETIME:         /** SET DATE and TIME **/
                DateTimeRequest dateTimeRequest = (DateTimeRequest) request;
                pendingParams = DataTypeConverter.stringToHexString(dateTimeRequest.getDtime());
                break;

            case AppPrototcol.GET_DATETIME:         /** GET DATE and TIME **/
                pendingParams = "";
                break;

            case AppPrototcol.SET_SGTIN:         /** SGTIN **/
                SGTIN_Request sgtin = (SGTIN_Request) request;
                pendingParams = DataTypeConverter.stringToHexString(sgtin.getsgTin());
                break;

            case AppPrototcol.UPDATE_FIRMWARE:         /** UPDATE FIREMWARE REQUEST **/
                UpdateFirmware firmware = (UpdateFirmware) request;
                // The block number and firmware data are joined with no separator and are not
                // hex-encoded here, so they are sent exactly as the request holds them.
                pendingParams = firmware.getBlockNumber() + firmware.getFirmwareData();
                break;

            case AppPrototcol.FIRMWARE_UPDATE_MODE:         /** RESET DEVICE **/
                pendingParams = "";
                break;

            case AppPrototcol.SET_BLUETOOTH_SETTING:         /**SET BLUETOOTH SETTINGS**/
                SetBluetoothSettings btSettings = (SetBluetoothSettings) request;
                pendingParams = DataTypeConverter.stringToHexString(btSettings.getBluetoothName());
                break;

            case AppPrototcol.GET_BLUETOOTH_SETTING:         /**GET BLUETOOTH SETTINGS**/
                pendingParams = "";
                break;

            case AppPrototcol.MSR_CAPTURE:        /**GET MSR CARD DATA**/
                MsrRequest msrRequest = (MsrRequest) request;
                // Example: a timeout of 30 and an amount of 100 give the text "30|100", which is
                // then hex-encoded as one string.
                pendingParams = DataTypeConverter.stringToHexString(msrRequest.getTimeOut() + "|" + msrRequest.getAmount());
                break;

            case AppPrototcol.MSR_CANCEL:        /**MSR CANCEL**/
                pendingParams = "";
                break;

            case AppPrototcol.PIN_CAPTURE:        /**PIN REQUEST DATA**/
                PinRequest pinRequest = (PinRequest) request;
                pendingParams = DataTypeConverter.stringToHexString(pinRequest.getPinFormart() + "|" +
                        pinRequest.getLast4DegitPan());
                break;

            case AppPrototcol.FPR_CAPTURE:        /** FPR AUTHENTICATION **/
                FprRequest fprRequest = (FprRequest) request;
                pendingParams = DataTypeConverter.stringToHexString(fprRequest.getNoOfAttempts() + "|" +
                        fprRequest.getTimeOut());
                break;

            case AppPrototcol.FPRCAPTURE_STATUS:        /** FPR CAPTURE **/
                // Capture status always sends the hex form of "00". The request object is not read
                // for this code.
                pendingParams = DataTypeConverter.stringToHexString("00");
                break;

            case AppPrototcol.FPRCAPTURE_PROPERTIES:        /** FPR PARAMS **/
                FprParams fparams = (FprParams) request;
                // The narrowing cast keeps only the low 8 bits. For example, 0x1FF becomes 0xFF,
                // so the payload is a single byte in hex.
                byte fprparam = (byte) fparams.getFprParams();
                pendingParams = DataTypeConverter.byteToHexString(fprparam);
                break;

            case AppPrototcol.FPR_CANCEL:        /** FPR CANCEL **/
                pendingParams = "";
                break;

            case AppPrototcol.FPR_IMAGE_CAPTURE:        /** FPR IMAGE CAPTURE **/
                FprImageRequest fprImageRequest = (FprImageRequest) request;
                pendingParams = DataTypeConverter.stringToHexString(fprImageRequest.getNoOfAttempts() + "|" +
                        fprImageRequest.getTimeOut());
                break;

            case AppPrototcol.ICC_DL_DATA:        /** ICC DOWNLOAD **/
                ICCDLRequest iccdLRequest = (ICCDLRequest) request;
                pendingParams = DataTypeConverter.stringToHexString(iccdLRequest.getTimeOut());
                break;
            case AppPrototcol.ICC_RC_DATA:        /** ICC RELOCATE **/
                ICCRCRequest iccrcRequest = (ICCRCRequest) request;
                pendingParams = DataTypeConverter.stringToHexString(iccrcRequest.getTimeOut());
                break;

            case AppPrototcol.ICC_CANCEL:    /** ICC Cancel **/
                pendingParams = "";
                break;

            case AppPrototcol.KEY_INJECTION:        /** RKI REQUEST **/
                KeyInjectorRequest keyInjectorRequest = (KeyInjectorRequest) request;
                // The key injection data is used as given, with no hex encoding, unlike most of
                // the cases above.
                pendingParams = keyInjectorRequest.getFirmwareData();
                break;

            case AppPrototcol.CSR_KEY_INJECTION:    /**CSR REQUEST**/
                CSRKeyRequest csrKeyRequest = (CSRKeyRequest) request;

                pendingParams = csrKeyRequest.getFirmwareData();
                break;

            case AppPrototcol.CSR_CERT_INJECTION:    /** UPDATE CSR KEY **/
                CSRCertUpdation csrCertUpdation = (CSRCertUpdation) request;
                // The block number comes first and the CSR data follows it directly, with no
                // separator.
                pendingParams = csrCertUpdation.getBlockNo() + csrCertUpdation.getCsrData();
                break;

            case AppPrototcol.CLEAR_PUBLICKEYS:
                pendingParams = "";
                break;

            case AppPrototcol.CLEAR_AIDLIST:
                pendingParams = "";
                break;

            case AppPrototcol.NFC_READ_DATA:    /** NFC READ/WRITE REQUEST **/
                NFCReadRequest nfcReadRequest = (NFCReadRequest) request;
                pendingParams = DataTypeConverter.stringToHexString(nfcReadRequest.getTimeOut() + "|" + nfcReadRequest.getAmount());
                break;

            case AppPrototcol.NFC_WRITE_DATA:    /** NFC READ/WRITE REQUEST **/
                NFCWriteRequest nfcWriteRequest = (NFCWriteRequest) request;
                pendingParams = DataTypeConverter.stringToHexString(nfcWriteRequest.getTimeOut() + "|" + nfcWriteRequest.getNfcData());
                break;

            case AppPrototcol.NFC_KEYSTORE:    /** NFC KEY STORAGE **/
                NFCKeyStoreRequest nfcKeyStoreRequest = (NFCKeyStoreRequest) request;
                pendingParams = DataTypeConverter.stringToHexString(nfcKeyStoreRequest.getkeyIndex() + "|" + nfcKeyStoreRequest.getmNfcData());
                break;

            case AppPrototcol.NFC_CANCEL:    /** NFC CANCEL**/
                pendingParams = "";
                break;

            case AppPrototcol.NFC_DEFAULT_SETTINGS:    /** NFC DEFAULT PASSWORD **/
                NFCDefaultRequest nfcDefaultRequest = (NFCDefaultRequest) request;
                pendingParams = DataTypeConverter.stringToHexString(
                        nfcDefaultRequest.getStartBlock() + "|" + nfcDefaultRequest.getEndBlock() + "|" + nfcDefaultRequest.getKeyStore());
                break;

            case AppPrototcol.PERIPHERAL_CAPTURE:    /** GENERIC READER**/
                GenericDataRequest genericDataRequest = (GenericDataRequest) request;
                pendingParams = DataTypeConverter.stringToHexString(
                        genericDataRequest.getTimeOut() + "|" + genericDataRequest.getAmount());
                break;

            case AppPrototcol.CANCEL_ALL:    /** GENERIC CANCEL**/
                pendingParams = "";
                break;

            case AppPrototcol.TRANSACTION_RESPONSE:    /** TRANSACTION RESPONSE **/
                TransactionResponse transactionResponse = (TransactionResponse) request;
                pendingParams = DataTypeConverter.stringToHexString(transactionResponse.getAuthenticationCode() + "|" +
                        transactionResponse.getResponseCode() + "|" + transactionResponse.getResponseMessage());
                break;

            case AppPrototcol.EMV_ISSUERSCRIPT:    /** Issuer Script Result **/
                EMVIssuerScript emvIssuerScriptData = (EMVIssuerScript) request;
                // The payload starts empty and then gains optional TLV items in a fixed order: 89,
                // 71, 72, 8A, 91.
                pendingParams = "";
                // A field whose text starts with "null" is left out of the payload.
                if (!emvIssuerScriptData.getAuthorizationCode().startsWith("null"))
                    pendingParams += "89" + DataTypeConverter.byteArrayToHexString(encodeLength(emvIssuerScriptData.getAuthorizationCode().length())) + DataTypeConverter.stringToHexString(emvIssuerScriptData.getAuthorizationCode());
                if (!emvIssuerScriptData.getIssuerScript71().startsWith("null"))
                    pendingParams += emvIssuerScriptData.getIssuerScript71();
                if (!emvIssuerScriptData.getIssuerScript72().startsWith("null"))
                    pendingParams += emvIssuerScriptData.getIssuerScript72();
                if (!emvIssuerScriptData.getAuthorizationResponseCode().startsWith("null"))
                    pendingParams += "8A" + DataTypeConverter.byteArrayToHexString(encodeLength(emvIssuerScriptData.getAuthorizationResponseCode().length())) + DataTypeConverter.stringToHexString(emvIssuerScriptData.getAuthorizationResponseCode());
                if (!emvIssuerScriptData.getIssuerAuthenticationData().startsWith("null"))
                    pendingParams += "91" + DataTypeConverter.byteArrayToHexString(encodeLength(emvIssuerScriptData.getIssuerAuthenticationData().length() / 2)) + emvIssuerScriptData.getIssuerAuthenticationData();
                break;

            case AppPrototcol.EMV_STOP_TRANSACTION:   /** Stop Transaction **/
                StopTransaction stopTransaction = (StopTransaction) request;
                pendingParams = DataTypeConverter.stringToHexString(stopTransaction.getStopTransaction());
                break;

            default:
                // An unlisted code leaves pendingParams as the previous call left it, and that
                // value is what gets sent below.
                break;
        }

        // This timer is only started when the device is asleep. After 500 ms it sends this
        // request's pendingParams, then clears pendingParams.
        RequestSendTimer reqSendTimer = new RequestSendTimer(500, 500, requestCode);
        /** Checking, if PayPad is in Sleep and sending Packet to wake it up.. **/
        if (DevPowerManagement.devStatus.equalsIgnoreCase("1")) {
            // The status is reset to "0" before the wake packet goes out, so the next request is
            // sent directly.
            DevPowerManagement.devStatus = "0";
            // The send timer is started before the wake packet. It delivers this request 500 ms
            // later.
            reqSendTimer.start();
            //To ping bluetooth device again, if is in sleep mode
            btProtocol.sendRequestParams(ProtocolMapping.MapToKpc.get(AppPrototcol.DEV_POWER_STATUS), DataTypeConverter.stringToHexString("1"));
        } else {
            // If the device is awake, the request goes out at once with the payload built above.
            btProtocol.sendRequestParams(ProtocolMapping.MapToKpc.get(requestCode), pendingParams);
        }
    }

    /**
     * Method to encode and send requests to PayPad based on request code
     *
     * @param requestCode Request Code Sent By User
     */
    public static void sendRequestParams(int requestCode) {
        // Only FPRCAPTURE_STATUS sets a payload here. Any other code sends whatever pendingParams
        // currently holds. There is no sleep check in this overload.
        switch (requestCode) {

            case AppPrototcol.FPRCAPTURE_STATUS:         /** FPR Capture  **/
                pendingParams = DataTypeConverter.stringToHexString("00");
                break;
        }

        btProtocol.sendRequestParams(ProtocolMapping.MapToKpc.get(requestCode), pendingParams);
    }


    /**
     * Sends a reply from the app to the device. Three codes set a payload, and any other code
     * reuses the current pendingParams. It goes through btProtocol.sendResponseParams with no wake
     * handling.
     */
    public static void sendResponseParams(int responseCode, IResponse response) {

        switch (responseCode) {

            case AppPrototcol.AUTOUPDATE_DATETIME:         /** Date Time Response **/
                DateTimeResponse dateTimeResponse = (DateTimeResponse) response;
                pendingParams = DataTypeConverter.stringToHexString(dateTimeResponse.getDatetimeResponse());
                break;

            case AppPrototcol.KEY_INJECTION:
                KeyInjectorResponse keyInjectorResponse = (KeyInjectorResponse) response;
                // The block number and the remote key are joined with no separator. The CSR case
                // below uses the same layout.
                pendingParams = keyInjectorResponse.getBlockNum() + keyInjectorResponse.getRemoteKey();
                break;

            case AppPrototcol.CSR_KEY_INJECTION:
                CSRKeyResponse csrKeyResponse = (CSRKeyResponse) response;
                pendingParams = csrKeyResponse.getBlockNum() + csrKeyResponse.getRemoteKey();
                break;
        }
        btProtocol.sendResponseParams(ProtocolMapping.MapToKpc.get(responseCode), pendingParams);
    }

    //Public Key Request update
    private int publicKeyIndex;
    /**
     * This is the public key request whose list is being sent. It is kept on the singleton so that
     * KeyListnere can send the following entries.
     */
    private LoadPublicKeys publicKeysRequest;
    private LoadAIDList aidListRequest;
    /**
     * This counts the AID entries still to send. Entry aidIndex - 1 goes next, so the list is sent
     * from last to first.
     */
    private int aidIndex;
    /**
     * This timer is shared by both loading loops and is package-visible so the retry timers can
     * start it. Each send call replaces it, and KeyListnere cancels it and sets it to null.
     */
    static CountDownTimer timeoutTimer;
    /**
     * This holds the delayed resend used when the device was asleep. Each entry send replaces it.
     */
    private static CountDownTimer retryTimer;


    /**
     * Sends the next public key entry, or sends FINISHED_PUBLICKEYS when none are left. kpcCode is
     * the app request code, which is mapped to a kpc code when the entry is sent.
     */
    private void sendPublicKeys(int kpcCode) {

        /** Case of Public Key timeout failure **/
        if (Utilities.usb_bt) {
            // A fresh 1.5 s timeout is built on every call, even when no entry is left. It is only
            // started once an entry is sent.
            timeoutTimer = new PublicKeyTimeoutTimer(1500, 1500);
        }

        if (publicKeyIndex > 0) {
            // Example: with three keys, calls send entries 2, 1 and 0. The fourth call finds the
            // index at 0 and sends FINISHED_PUBLICKEYS.
            CAPublicKey capublicKey = (CAPublicKey) publicKeysRequest.getList().get(publicKeyIndex - 1);

            // The RID, index, exponent and modulus are appended as given, with the hex form of "|"
            // between them.
            pendingParams = capublicKey.getRID() + DataTypeConverter.stringToHexString("|") +
                    capublicKey.getIndex() + DataTypeConverter.stringToHexString("|") +
                    capublicKey.getExponent() + DataTypeConverter.stringToHexString("|") +
                    capublicKey.getModulus();

            if (Utilities.usb_bt) {
                /** Creating timer for sending Public Key After 1 Second **/
                retryTimer = new PublicKeyRetryTimer(1000, 1000, kpcCode);
            }
            /** Checking, if PayPad is in Sleep and sending Packet to wake it up.. **/
            if (DevPowerManagement.devStatus.equalsIgnoreCase("1")) {
                DevPowerManagement.devStatus = "0";

                if (Utilities.usb_bt) {
                    // The retry timer sends pendingParams 1 s after the wake packet and then
                    // starts the timeout timer.
                    retryTimer.start();
                }
                //To ping bluetooth device again, if is in sleep mode
                btProtocol.sendRequestParams(ProtocolMapping.MapToKpc.get(AppPrototcol.DEV_POWER_STATUS), DataTypeConverter.stringToHexString("1"));
            } else {
                btProtocol.sendRequestParams(ProtocolMapping.MapToKpc.get(kpcCode), pendingParams);
                if (Utilities.usb_bt) {
                    // The timeout is started only after the send, so the 1.5 s covers the wait for
                    // this entry's reply.
                    timeoutTimer.start();
                }
            }
            // The index is lowered after the send, so the next success reply sends the entry
            // before this one.
            publicKeyIndex--;
        } else if (publicKeyIndex == 0) {
            /** All Public Keys sent, terminating **/
            btProtocol.sendRequestParams(ProtocolMapping.MapToKpc.get(AppPrototcol.FINISHED_PUBLICKEYS), "");
        }

    }

    /**
     * Does the same as sendPublicKeys for AID entries. Each AID entry carries six fields, and
     * FINISHED_AIDLIST is sent when the list is done.
     */
    private void sendAidList(int kpcCode) {

        /** Case of AID timeout failure **/
        if (Utilities.usb_bt) {
            // A fresh AID timeout of 1.5 s replaces the shared timer on every call.
            timeoutTimer = new AidTimeoutTimer(1500, 1500);
        }
        if (aidIndex > 0) {
            AIDParameters aidParameters = (AIDParameters) aidListRequest.getList().get(aidIndex - 1);
            // The RID, PIX, the two application versions, the priority index and the selection
            // flag are appended as given, with the hex form of "|" between them.
            pendingParams = aidParameters.getRID() + DataTypeConverter.stringToHexString("|") +
                    aidParameters.getPIX() + DataTypeConverter.stringToHexString("|") +
                    aidParameters.getTerminalAppVersion() + DataTypeConverter.stringToHexString("|") +
                    aidParameters.getLowestICCAppVersion() + DataTypeConverter.stringToHexString("|") +
                    aidParameters.getPriorityIndex() + DataTypeConverter.stringToHexString("|") +
                    aidParameters.getAppSelectionFlag();

            if (Utilities.usb_bt) {
                /** Creating timer for sending AID List After 1 Second **/
                retryTimer = new AidRetryTimer(1000, 1000, kpcCode);
            }
            /** Checking, if PayPad is in Sleep and sending Packet to wake it up.. **/
            if (DevPowerManagement.devStatus.equalsIgnoreCase("1")) {
                DevPowerManagement.devStatus = "0";
                if (Utilities.usb_bt) {
                    // The AidRetryTimer sends this entry 1 s after the wake packet and then starts
                    // the timeout.
                    retryTimer.start();
                }
                //To ping bluetooth device again, if is in sleep mode
                btProtocol.sendRequestParams(ProtocolMapping.MapToKpc.get(AppPrototcol.DEV_POWER_STATUS), DataTypeConverter.stringToHexString("1"));
            } else {
                btProtocol.sendRequestParams(ProtocolMapping.MapToKpc.get(kpcCode), pendingParams);
                if (Utilities.usb_bt) {
                    timeoutTimer.start();
                }
            }
            // The index is lowered after the send, so the next success reply sends the entry
            // before this one.
            aidIndex--;
        } else if (aidIndex == 0) {
            /** All AID Parameters sent, terminating **/
            btProtocol.sendRequestParams(ProtocolMapping.MapToKpc.get(AppPrototcol.FINISHED_AIDLIST), "");
        }
    }

    /**
     * Starts a load loop. Only LOAD_PUBLICKEYS and LOAD_AIDLIST do anything here. The loop goes on
     * through KeyListnere, so it needs this same instance, the one from getInstance, to receive
     * the replies.
     */
    public void sendKeyRequest(int requestCode, IRequest request) {

        switch (requestCode) {
            case AppPrototcol.LOAD_PUBLICKEYS:
                publicKeysRequest = (LoadPublicKeys) request;
                // The index starts at the list size, so the first send takes the last entry. An
                // empty list sends FINISHED_PUBLICKEYS right away.
                publicKeyIndex = publicKeysRequest.getList().size();
                sendPublicKeys(requestCode);
                break;

            case AppPrototcol.LOAD_AIDLIST:
                aidListRequest = (LoadAIDList) request;
                aidIndex = aidListRequest.getList().size();
                sendAidList(requestCode);
                break;
        }
    }

    /**
     * Method to notify PayPad responses from other Activity
     *
     * @param payPadResponse
     */
    @Override
    public void KeyListnere(PayPadResponse payPadResponse) {

        // A success reply for a load type cancels the pending timeout and sends the next entry.
        // Success replies of other types are ignored.
        if (payPadResponse.getCategory().equalsIgnoreCase(KpcProtocol.OutputType.SUCCESS_RESPONSE.toString())) {
            if (payPadResponse.getRequestType() == RequestType.LOAD_PUBLICKEYS) {

                /** Timer to cancel Public Key timeout **/
                if (timeoutTimer != null) {
                    // The timer is cancelled before the next send, so the old timeout cannot fire
                    // and report a failure for an entry that succeeded.
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
                // RequestToMap turns the request type back into the app request code that
                // sendPublicKeys expects.
                sendPublicKeys(ProtocolMapping.RequestToMap.get(payPadResponse.getRequestType()));
            } else if (payPadResponse.getRequestType() == RequestType.LOAD_AIDLIST) {

                /** Timer to cancel AID Parameter timeout **/
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
                sendAidList(ProtocolMapping.RequestToMap.get(payPadResponse.getRequestType()));
            }
        } else if (payPadResponse.getCategory().equalsIgnoreCase(KpcProtocol.OutputType.FAILURE_RESPONSE.toString())) {
            /** Timer to cancel AID Parameter and Public Key timeout **/
            if (timeoutTimer != null) {
                // A failure reply only cancels the timeout. No further entry is sent, so the loop
                // stops with the index where it was.
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
        }
    }

    /**
     * Method to Encode Length into 1 or 2 Byte TLV Format Length
     *
     * @param length
     * @return
     */
    private static byte[] encodeLength(int length) {
        // For lengths over 128, the result is two bytes, high then low. For example, 300 gives
        // 0x01 0x2C and 129 gives 0x00 0x81.
        if (length > 128) {

            int leftByte = length >> 8;

            return new byte[]{(byte) leftByte, (byte) length};
        }

        // For lengths up to 128, the result is one byte holding the low 8 bits of the length.
        return new byte[]{(byte) length};
    }

    /**
     * Used for creating singleton instance for this class
     *
     * @return
     */
    public static RequestFactory getInstance() {
        // The instance is created on the first call, and every later call returns the same object.
        if (instance == null) {
            instance = new RequestFactory();
        }
        return instance;
    }
}
