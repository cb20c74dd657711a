/*
 * Builds the PayPadResponse that DeviceResponse sends for any failure. The payload hex is wrapped
 * in a FailureResponse, the request type comes from the command ID, and the category label comes
 * from the response code. The method never throws, because any exception yields a generic failure
 * instead.
 */
package com.ralnoro.mpos.android.paypad;

import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.response.FailureResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;
import com.ralnoro.mpos.android.utils.LogUtils;
import com.ralnoro.mpos.android.utils.ProtocolMapping;

public class FailureResponseFactory
{
    private static IResponse responseObj;

    public static PayPadResponse getResponseObj(String commandId,
                                                String responseCode,
                                                String responseData)
    {
        PayPadResponse response;
        try {

            response = new PayPadResponse();
            responseObj = new FailureResponse(responseData);
            // Data "3939" leaves the request type null instead of looking it up.
            if(responseData.equals("3939")){
                response.setRequestType(null);
            }
            else {
                response.setRequestType(ProtocolMapping.kpcToRequest.get(commandId));
            }
            // Code "01" gives the label "FailureResponse" and "80" gives "SuccessResponse"; an
            // unknown code gives null.
            response.setCategory((String) KpcProtocol.OutputType.outType.get(responseCode));
            response.setResponseObj(responseObj);
            return response;

        }catch(Exception e){
            // fall back to a generic failure response
            LogUtils.write("EXCEP", e.getMessage());
            // Reached, for example, when responseData is null; the result carries data "98"
            // hex-encoded and no request type.
            response = new PayPadResponse();
            responseObj = new FailureResponse(DataTypeConverter.stringToHexString("98"));
            response.setRequestType(null);
            response.setCategory((String) KpcProtocol.OutputType.outType.get(KpcProtocol.REQUEST_RESPONSE.FAILURERESPONSE));
            response.setResponseObj(responseObj);
            return response;
        }
    }
}
