/*
 * Holds a request the device sent. DeviceRequestFactory sets the mapped request type and a typed
 * request object, which stays null for IDs it does not handle. The class implements IRequest
 * itself while wrapping another IRequest.
 */
package com.ralnoro.mpos.android.paypad;

import com.ralnoro.mpos.android.RequestType;
import com.ralnoro.mpos.android.contract.IRequest;

/**
 * This class is used to create request object.
 */
public class PaypadRequest implements IRequest {
    private RequestType requestType;
    private IRequest requestObj;

    public IRequest getRequestObj() {
        return requestObj;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public void setRequestObj(IRequest requestObj) {
        this.requestObj = requestObj;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }
}
