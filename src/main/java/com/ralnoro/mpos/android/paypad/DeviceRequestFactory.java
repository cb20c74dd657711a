/*
 * Turns a request frame sent by the device into a PaypadRequest. The wire command ID is mapped to
 * an AppPrototcol code, and four codes get a typed request object built from the payload hex.
 * Every other ID still yields a PaypadRequest, with its request object null.
 */
package com.ralnoro.mpos.android.paypad;

import com.ralnoro.mpos.android.contract.IRequest;
import com.ralnoro.mpos.android.request.CSRKeyRequest;
import com.ralnoro.mpos.android.request.CheckFirmwareRequest;
import com.ralnoro.mpos.android.request.DevPowerManagement;
import com.ralnoro.mpos.android.request.KeyInjectorRequest;
import com.ralnoro.mpos.android.utils.LogUtils;
import com.ralnoro.mpos.android.utils.ProtocolMapping;

public class DeviceRequestFactory
{
    /**
     * Static and overwritten on every call, so it only ever holds the last request built.
     */
    private static IRequest currentRequest;
    public static PaypadRequest getRequestObj(String requestMessageReferenceId, String requestInJopayDataType){
        int messageType=0;
        // An unmapped ID makes get return null, and unboxing that throws, so messageType stays 0.
        try {
            messageType = ProtocolMapping.kpcToMap.get(requestMessageReferenceId);
        }catch(Exception e){
            LogUtils.write("Request","Undefined request ID 0 "+e.getMessage());
        }
        PaypadRequest request = new PaypadRequest();
        switch(messageType){
            case AppPrototcol.CHECK_FIRMWARE_UPDATE: currentRequest = new CheckFirmwareRequest(requestInJopayDataType);
                break;
            case AppPrototcol.KEY_INJECTION: currentRequest = new KeyInjectorRequest(requestInJopayDataType);
                break;
            case AppPrototcol.CSR_KEY_INJECTION: currentRequest = new CSRKeyRequest(requestInJopayDataType);
                break;
            case AppPrototcol.DEV_POWER_STATUS: currentRequest = new DevPowerManagement(requestInJopayDataType);
                break;
            default: currentRequest = null;
        }
        request.setRequestType(ProtocolMapping.kpcToRequest.get(requestMessageReferenceId));
        request.setRequestObj(currentRequest);
        return request;
    }
}
