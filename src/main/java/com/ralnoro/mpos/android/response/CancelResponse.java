/*
 * Keeps a reply as text: the constructor runs the hex reply through hexStringToString, getData
 * returns the result and setData replaces it.
 */
package com.ralnoro.mpos.android.response;

import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

public class CancelResponse implements IResponse {
    private String data;

    public CancelResponse(String responseString) {
        data = DataTypeConverter.hexStringToString(responseString);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
