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

/**
 * Turns a device reply, identified by its kpc code, into a PayPadResponse with a parsed body.
 */
public class ResponseFactory {

    /**
     * Static and kept between calls. A code with no case (such as 7) has no object.
     */
    private static IResponse responseObj;

    public static PayPadResponse getResponseObj(String kpcCode, String categoryCode, String data) {
        int requestCode = -1;
        try {
            // An unknown kpc code makes get return null, and unboxing it throws. The catch leaves
            // requestCode at -1, which matches no case.
            requestCode = ProtocolMapping.kpcToMap.get(kpcCode);
        } catch (Exception e) {
        }
        PayPadResponse response = new PayPadResponse();
        switch (requestCode) {
            case 0:         /** INITIALIZE **/
                responseObj = new InitializeResponse(data);
                break;

            case 1:         /** DEVICE INFO **/
                responseObj = new DeviceInfoResponse(data);
                break;

            case 2:         /** SET DATE and TIME **/
            case 4:         /** SGTIN **/
                responseObj = new Acknowledge(data);
                break;

            case 3:         /**GET DATE AND TIME **/
                responseObj = new DateTimeResponse(data);
                break;

            case 5:         /**UPDATE FIRMWARE **/
                responseObj = new Acknowledge(data);
                break;

            case 6:         /**RESET DEVICE**/
                responseObj = new Acknowledge(data);
                break;

            case 9:     /**GET BLUETOOTH**/
                responseObj = new BluetoothSettings(data);
                break;

            case 20:        /** MSR_READ **/
                responseObj = new MsrResponse(data);
                break;

            case 30:        /**PIN CAPTURE RESPONSE**/
                responseObj = new PinResponse(data);
                break;

            case 40:        /** AUTHENTICATE **/
            case 41:        /** FPR CAPTURE **/
            // Code 42 is parsed with the same FPR_Capture type as 40 and 41.
            case 42:
                responseObj = new FPR_Capture(data);
                break;

            // All cancel replies share one response type.
            case 83: //NFC Cancel
            case 21: //MSR Cancel
            case 86: //Generic
            case 48: // EMV
            case 43: //FPR Cancel Response Data
                responseObj = new CancelResponse(data);
                break;

            case 58:  /** RKI PROCESS **/
                responseObj = new RKIProcessedResponse(data);
                break;

            case 59:  /** CSR CERTIFICATE UPDATE **/
                responseObj = new CSRAcknowledge(data);
                break;

            case 44://FPR Capture Image
                responseObj = new FPR_ImageCapture(data);
                break;

            case 45://ICC Download
                responseObj = new ICCDLResponse(data);
                break;

            case 46://ICC Relocate
                responseObj = new ICCRCResponse(data);
                break;

            case 51: //FAILURE RESPONSE
                responseObj = new FailureResponse(data);
                break;

            //TERMINATION REQUEST
            case 55:
            // 63 and 66 end the public-key and AID loads started by RequestFactory.
            case 63:
            case 66:
            case 62:
            case 65:
            case 8:
                responseObj = new Acknowledge(data);
                break;

            /** FOR NFC **/
            case 80: //Read
                responseObj = new NFC_Read_Response(data);
                break;

            case 81: //write
                responseObj = new NFCWriteResponse(data);
                break;

            case 82: //KeyStore
                responseObj =new NFCKeyStoreResponse(data);
                break;

            case 84: //DefaultPassword
                responseObj =new NFCDefaultResponse(data);
                break;

            case 85: //Generic
                responseObj =new GenericDataResponse(data);
                break;

            case 92:  /** ISSUER SCRIPT RESULT **/
                responseObj = new EMVIssuerScriptResult(data);
                break;

            default:
                responseObj = null;
        }
        // The request type comes from the raw kpc code, so the fallback to -1 above does not change
        // it.
        response.setRequestType(ProtocolMapping.kpcToRequest.get(kpcCode));
        response.setCategory((String) KpcProtocol$OutputType.outType.get(categoryCode));
        response.setResponseObj(responseObj);

        return response;
    }
}
