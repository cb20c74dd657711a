/*
 * Turns a raw device reply into a PayPadResponse. The kpc code string is mapped to an app request
 * code, and a switch builds the response object for that code. The request type and the category
 * are then looked up from the raw kpc and category codes. Several codes share one response class,
 * such as Acknowledge or CancelResponse. A code with no case gives a response whose object is
 * null.
 */
package com.ralnoro.mpos.android.paypad;

import com.ralnoro.mpos.android.RequestType;
import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.response.Acknowledge;
import com.ralnoro.mpos.android.response.BluetoothSettings;
import com.ralnoro.mpos.android.response.CSRAcknowledge;
import com.ralnoro.mpos.android.response.CancelResponse;
import com.ralnoro.mpos.android.response.DateTimeResponse;
import com.ralnoro.mpos.android.response.DeviceInfoResponse;
import com.ralnoro.mpos.android.response.EMVIssuerScriptResult;
import com.ralnoro.mpos.android.response.FPR_Capture;
import com.ralnoro.mpos.android.response.FPR_ImageCapture;
import com.ralnoro.mpos.android.response.FailureResponse;
import com.ralnoro.mpos.android.response.GenericDataResponse;
import com.ralnoro.mpos.android.response.ICCDLResponse;
import com.ralnoro.mpos.android.response.ICCRCResponse;
import com.ralnoro.mpos.android.response.InitializeResponse;
import com.ralnoro.mpos.android.response.MsrResponse;
import com.ralnoro.mpos.android.response.NFCDefaultResponse;
import com.ralnoro.mpos.android.response.NFCKeyStoreResponse;
import com.ralnoro.mpos.android.response.NFCWriteResponse;
import com.ralnoro.mpos.android.response.NFC_Read_Response;
import com.ralnoro.mpos.android.response.PinResponse;
import com.ralnoro.mpos.android.response.RKIProcessedResponse;
import com.ralnoro.mpos.android.utils.ProtocolMapping;

public class ResponseFactory {

    /**
     * Static and kept between calls. A code with no case (such as 7) has no object.
     */
    private static IResponse responseObj;

    /**
     * Builds the response from the kpc code, the category code and the data text. Each case passes
     * data to the constructor of its response class.
     */
    public static PayPadResponse getResponseObj(String kpcCode, String categoryCode, String data) {
        // This stays at -1 when the kpc lookup fails, which sends the switch to the default case.
        int requestCode = -1;
        try {
            // An unknown kpc code makes get return null, and unboxing it throws. The catch leaves
            // requestCode at -1, which matches no case.
            requestCode = ProtocolMapping.kpcToMap.get(kpcCode);
        } catch (Exception e) {
        }
        // A new PayPadResponse is made on every call. Only the static responseObj is shared
        // between calls.
        PayPadResponse response = new PayPadResponse();
        // Each case replaces responseObj, so an earlier reply's object never leaks into this one.
        switch (requestCode) {
            case AppPrototcol.INIT:         /** INITIALIZE **/
                responseObj = new InitializeResponse(data);
                break;

            case AppPrototcol.GET_DEVICEINFO:         /** DEVICE INFO **/
                responseObj = new DeviceInfoResponse(data);
                break;

            // Set date time and SGTIN replies carry only an acknowledgement, so both build an
            // Acknowledge.
            case AppPrototcol.SET_DATETIME:         /** SET DATE and TIME **/
            case AppPrototcol.SET_SGTIN:         /** SGTIN **/
                responseObj = new Acknowledge(data);
                break;

            case AppPrototcol.GET_DATETIME:         /**GET DATE AND TIME **/
                responseObj = new DateTimeResponse(data);
                break;

            case AppPrototcol.UPDATE_FIRMWARE:         /**UPDATE FIRMWARE **/
                responseObj = new Acknowledge(data);
                break;

            case AppPrototcol.FIRMWARE_UPDATE_MODE:         /**RESET DEVICE**/
                responseObj = new Acknowledge(data);
                break;

            case AppPrototcol.GET_BLUETOOTH_SETTING:     /**GET BLUETOOTH**/
                responseObj = new BluetoothSettings(data);
                break;

            case AppPrototcol.MSR_CAPTURE:        /** MSR_READ **/
                responseObj = new MsrResponse(data);
                break;

            case AppPrototcol.PIN_CAPTURE:        /**PIN CAPTURE RESPONSE**/
                responseObj = new PinResponse(data);
                break;

            case AppPrototcol.FPR_CAPTURE:        /** AUTHENTICATE **/
            // Authentication, capture status and capture property replies all use FPR_Capture.
            case AppPrototcol.FPRCAPTURE_STATUS:        /** FPR CAPTURE **/
            case AppPrototcol.FPRCAPTURE_PROPERTIES:
                responseObj = new FPR_Capture(data);
                break;

            case AppPrototcol.NFC_CANCEL: //NFC Cancel
            case AppPrototcol.MSR_CANCEL: //MSR Cancel
            case AppPrototcol.CANCEL_ALL: //Generic
            case AppPrototcol.ICC_CANCEL: // EMV
            case AppPrototcol.FPR_CANCEL: //FPR Cancel Response Data
                // All five cancel codes build the same CancelResponse from data.
                responseObj = new CancelResponse(data);
                break;

            case AppPrototcol.RKI_PROCESSED:  /** RKI PROCESS **/
                responseObj = new RKIProcessedResponse(data);
                break;

            case AppPrototcol.CSR_CERT_INJECTION:  /** CSR CERTIFICATE UPDATE **/
                responseObj = new CSRAcknowledge(data);
                break;

            case AppPrototcol.FPR_IMAGE_CAPTURE://FPR Capture Image
                responseObj = new FPR_ImageCapture(data);
                break;

            case AppPrototcol.ICC_DL_DATA://ICC Download
                responseObj = new ICCDLResponse(data);
                break;

            case AppPrototcol.ICC_RC_DATA://ICC Relocate
                responseObj = new ICCRCResponse(data);
                break;

            case AppPrototcol.FAILURE: //FAILURE RESPONSE
                responseObj = new FailureResponse(data);
                break;

            //TERMINATION REQUEST
            case AppPrototcol.CHECK_FIRMWARE_UPDATE:
            case AppPrototcol.FINISHED_PUBLICKEYS:
            case AppPrototcol.FINISHED_AIDLIST:
            case AppPrototcol.CLEAR_PUBLICKEYS:
            case AppPrototcol.CLEAR_AIDLIST:
            case AppPrototcol.SET_BLUETOOTH_SETTING:
                // The termination codes for keys and AID lists, the clear codes, the firmware
                // check and set Bluetooth all use a plain Acknowledge.
                responseObj = new Acknowledge(data);
                break;

            /** FOR NFC **/
            case AppPrototcol.NFC_READ_DATA: //Read
                responseObj = new NFC_Read_Response(data);
                break;

            case AppPrototcol.NFC_WRITE_DATA: //write
                responseObj = new NFCWriteResponse(data);
                break;

            case AppPrototcol.NFC_KEYSTORE: //KeyStore
                responseObj =new NFCKeyStoreResponse(data);
                break;

            case AppPrototcol.NFC_DEFAULT_SETTINGS: //DefaultPassword
                responseObj =new NFCDefaultResponse(data);
                break;

            case AppPrototcol.PERIPHERAL_CAPTURE: //Generic
                responseObj =new GenericDataResponse(data);
                break;

            case AppPrototcol.EMV_ISSUERSCRIPT:  /** ISSUER SCRIPT RESULT **/
                responseObj = new EMVIssuerScriptResult(data);
                break;

            default:
                // This null is set explicitly so that an unknown code does not return the object
                // from the previous reply.
                responseObj = null;
        }
        // The request type comes from the raw kpc code, so the fallback to -1 above does not change
        // it.
        response.setRequestType(ProtocolMapping.kpcToRequest.get(kpcCode));
        // The category is looked up directly from categoryCode and cast to String.
        // RequestFactory.KeyListnere compares this value with the success and failure output
        // types.
        response.setCategory((String) KpcProtocol.OutputType.outType.get(categoryCode));
        // responseObj is attached last, after the switch has either replaced it or set it to null.
        response.setResponseObj(responseObj);

        return response;
    }
}
