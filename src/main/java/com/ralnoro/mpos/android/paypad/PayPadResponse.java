/*
 * Holds one decoded result for the listeners: the request type, a category label string from
 * KpcProtocol.OutputType, and the response object. ResponseFactory and FailureResponseFactory fill
 * it, and DeviceResponse passes it on; any field not set stays null.
 */
package com.ralnoro.mpos.android.paypad;

import com.ralnoro.mpos.android.RequestType;
import com.ralnoro.mpos.android.contract.IPayPadResponse;
import com.ralnoro.mpos.android.contract.IResponse;

public class PayPadResponse implements IPayPadResponse
{

    private RequestType requestType;
    private IResponse responseObj;
    private String category;

    public String getCategory() {
        return category;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public IResponse getResponseObj() {
        return responseObj;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public void setResponseObj(IResponse responseObj) {
        this.responseObj = responseObj;
    }

}
