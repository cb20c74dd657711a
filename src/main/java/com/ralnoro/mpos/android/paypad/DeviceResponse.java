/*
 * Parses frames received from the device and reports them to the registered listeners.
 * parseResponse splits a hex frame by its address byte. Device requests go through
 * DeviceRequestFactory to IPaypadListener.processRequest. Responses go through
 * createSuccessResponse or createFailureResponse, which build a PayPadResponse and pass it to
 * processResponse or, for public-key and AID-list loads, to IKeyListener. Both listeners must be
 * registered before frames arrive. The one shared instance keeps the fields of the last frame
 * parsed, and the failure fallbacks read them back.
 */
package com.ralnoro.mpos.android.paypad;

import com.ralnoro.mpos.android.contract.IKeyListener;
import com.ralnoro.mpos.android.contract.IPaypadListener;
import com.ralnoro.mpos.android.response.DateTimeResponse;
import com.ralnoro.mpos.android.utils.Crc32;
import com.ralnoro.mpos.android.utils.DataTypeConverter;
import com.ralnoro.mpos.android.utils.ProtocolMapping;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.ByteArrayBuffer;

public class DeviceResponse {
    private static DeviceResponse instance;
    private String responseCode;
    private PayPadResponse payPadResponse;
    private IPaypadListener responseListener;
    private IKeyListener keyListener;
    /**
     * These fields hold the pieces of the last frame parsed, and the failure fallbacks read them
     * again, so a later failure reports whichever command ID was stored last.
     */
    private String lengthField;
    private PaypadRequest paypadRequest;
    private String commandId;
    private String responseData;
    private String checksum;
    /**
     * Method to get object of DeviceReaponse
     */
    public static DeviceResponse getInstance(){
        if(instance == null)
            instance = new DeviceResponse();
        return instance;
    }



    public void createFailureResponse(
            String commandId,
            String responseCode,
            String responseData
    ){

        payPadResponse = new PayPadResponse();

        try {

            payPadResponse = FailureResponseFactory.getResponseObj(commandId,responseCode,responseData);
            // A null listener throws here and is caught, but payPadResponse already holds the
            // failure built above, and the key-listener step below still uses it.
            responseListener.processResponse(payPadResponse);

        }catch (Exception e){
            e.printStackTrace();
        }
        //To send error response to keyInjector(KeyInJection Flow)
        if(KpcProtocol.REQUEST_RESPONSE.LOAD_PUBLICKEYS.equalsIgnoreCase(commandId) || KpcProtocol.REQUEST_RESPONSE.LOAD_AIDLIST.equalsIgnoreCase(commandId))
        {
            // This step is outside the try. For key loads the failure reaches the key listener
            // after the main listener, and a null key listener throws NullPointerException to the
            // caller.
            keyListener.KeyListnere(payPadResponse);
        }
    }
    /**
     *
     * This method takes the parameters from parseResponse method, then creates a response through ResponseFactory
     * and passes it to the registered listener.
     *
     * @param commandId
     * @param responseCode
     * @param responseData
     */
    public void createSuccessResponse(
            String commandId,
            String responseCode,
            String responseData
    ){
        /**
         * checking condition for loadpublickey and loadaidlist request.
         * If request is loadpublickey and loadaidlist request (commandId 2305 , 2308) then it will call key listner.
         * If request doesn't match with above commandId then it will go to else part.
         */
        if(commandId.equalsIgnoreCase(KpcProtocol.REQUEST_RESPONSE.LOAD_PUBLICKEYS) || commandId.equalsIgnoreCase(KpcProtocol.REQUEST_RESPONSE.LOAD_AIDLIST))
        {
            payPadResponse = new PayPadResponse();

            try {

                payPadResponse = ResponseFactory.getResponseObj(commandId,responseCode,responseData);
                // Key loads go only to the key listener, never to processResponse.
                keyListener.KeyListnere(payPadResponse);

            }catch (Exception e){
                e.printStackTrace();
                // When called from parseResponse the stored fields equal the arguments, so the
                // original response code reaches FailureResponseFactory.
                createFailureResponse(this.commandId, this.responseCode, this.responseData);
            }
        }
        else
        {
            payPadResponse = new PayPadResponse();

            try {

                payPadResponse = ResponseFactory.getResponseObj(commandId,responseCode,responseData);
                responseListener.processResponse(payPadResponse);

            }catch (Exception e){
                e.printStackTrace();
                createFailureResponse(this.commandId, this.responseCode, this.responseData);
            }
        }

    }


    public void parseResponse(ByteArrayBuffer returnedBytes){
        try {
            /* Parse Response Frame
             * |ADDRESS|LEN_MSB|LEN_LSB|COMMAND ID|RESPONSE CODE (responses only)|DATA|CHECKSUM|
             *  1 BYTE  1 BYTE  1 BYTE   2 BYTES        1 BYTE                  (LEN) 4 BYTES
             */
            String response = DataTypeConverter.byteArrayToHexString(returnedBytes.toByteArray());

            // The first byte selects the layout: 80 and 82 are requests from the device, and 81
            // and 83 are responses. Any other value is ignored.
            String addressField = response.substring(0, 2);//0x80, 0x81, 0x82, 0x83
            if (addressField.equals(KpcProtocol.USBREQUEST) || addressField.equals(KpcProtocol.BTREQUEST)) {
                // Request frames carry no response code, so data starts right after the 2-byte ID
                // at hex offset 10 and ends before the 4-byte checksum. The length field is read
                // but not compared with the data.
                lengthField = response.substring(2, 6);
                commandId = response.substring(6, 10);
                responseData = response.substring(10, response.length() - 8);
                checksum = response.substring(response.length() - 8);

                String checkresponseChecksum = addressField + lengthField + commandId + responseData;
                Crc32 crc32 = new Crc32();
                String chksumResponse = crc32.getcrc32Checksum(checkresponseChecksum);

                // On a mismatch only the stored fields change, and no listener is called for a
                // request frame.
                if (!checksum.equalsIgnoreCase(chksumResponse)) {
                    responseCode = KpcProtocol.REQUEST_RESPONSE.FAILURERESPONSE;
                    responseData = DataTypeConverter.stringToHexString("99");
                } else {
                    String msgType = commandId;
                    String msg = responseData;

                    paypadRequest = new PaypadRequest();
                    if(msgType.equalsIgnoreCase(KpcProtocol.REQUEST_RESPONSE.AUTOUPDATE_DATETIME)){ // Autoupdate Datetime request
                        // The device's time request is answered at once with the phone's local
                        // clock, formatted yyyyMMddHHmmss and hex-encoded.
                        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                        RequestFactory.sendResponseParams(AppPrototcol.AUTOUPDATE_DATETIME, new DateTimeResponse(DataTypeConverter.stringToHexString(timeStamp)));
                    }else {
                        try {
                            paypadRequest = DeviceRequestFactory.getRequestObj(msgType, msg);

                            // A power-status request is built but not passed on. An ID missing
                            // from kpcToMap makes this comparison unbox null and throw, and the
                            // catch turns that into a failure with code 01.
                            if (ProtocolMapping.kpcToMap.get(msgType) != AppPrototcol.DEV_POWER_STATUS) {
                                responseListener.processRequest(paypadRequest);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            createFailureResponse(this.commandId, KpcProtocol.REQUEST_RESPONSE.FAILURERESPONSE, this.responseData);
                        }
                    }

                }
                return;
            } else if (addressField.equals(KpcProtocol.BTRESPONSE) || addressField.equals(KpcProtocol.USBRESPONSE)) {
                lengthField = response.substring(2, 6);
                commandId = response.substring(6, 10);
                // Response frames add a 1-byte response code at hex offset 10, so data starts at
                // 12, and the checksum covers the code too.
                responseCode =   response.substring(10, 12);
                responseData = response.substring(12, response.length() - 8);
                checksum = response.substring(response.length() - 8);

                String checkresponseChecksum   =   addressField+lengthField+commandId+responseCode+responseData;
                Crc32 crc32                    =   new Crc32();
                String chksumResponse           =   crc32.getcrc32Checksum(checkresponseChecksum);

                // A checksum mismatch becomes code 01 with "99" hex-encoded as data, so the frame
                // takes the failure path below.
                if (!checksum.equalsIgnoreCase(chksumResponse)) {
                    responseCode = KpcProtocol.REQUEST_RESPONSE.FAILURERESPONSE;
                    responseData = DataTypeConverter.stringToHexString("99");
                }
                if (responseCode.equals(KpcProtocol.REQUEST_RESPONSE.FAILURERESPONSE)) {
                    createFailureResponse(this.commandId, responseCode, this.responseData);
                    return;
                }
                createSuccessResponse(this.commandId, responseCode, this.responseData);
            }
        } catch (Exception e) {
            // Any exception, such as substring on a frame shorter than the offsets above, is
            // reported as failure data "97" under the command ID last stored.
            e.printStackTrace();
            responseCode = KpcProtocol.REQUEST_RESPONSE.FAILURERESPONSE;
            responseData = DataTypeConverter.stringToHexString("97");
            createFailureResponse(this.commandId, responseCode, this.responseData);
        }
    }



    public void parseTimeElapsedData(ByteArrayBuffer returnedBytes){

        String response = DataTypeConverter.byteArrayToHexString(returnedBytes.toByteArray());
        // Only the command ID is read. The buffer is reported as failed with code 01 and data
        // "99", the same pair used for a checksum mismatch. A buffer too short for these offsets
        // makes substring throw, and nothing here catches it.
        commandId = response.substring(6, 10);
        responseCode  =   KpcProtocol.REQUEST_RESPONSE.FAILURERESPONSE;
        responseData  =   DataTypeConverter.stringToHexString("99");

        createFailureResponse(this.commandId, responseCode, this.responseData);

    }

    /**
     * Method to register callback object
     *
     * @param payPadResponse
     */
    public void registerCallbackResponse(IPaypadListener payPadResponse){
        // The listener is replaced, not added, so only one response listener is held.
        responseListener = payPadResponse;
    }

    /**
     * Method to register keylistner object
     *
     * @param keyInjection
     */
    public void registerKeyListener(IKeyListener keyInjection){
        keyListener = keyInjection;
    }

}
