/*
 * Decodes the hex response string into text once, in the constructor, and returns that decoded
 * text as the status from getStatus.
 */
package com.ralnoro.mpos.android.response;

import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

public class RKIProcessedResponse implements IResponse {
    private String status;

    public RKIProcessedResponse(String responseString) {
        status = DataTypeConverter.hexStringToString(responseString);
    }

    public String getStatus() {
        return status;
    }
}
