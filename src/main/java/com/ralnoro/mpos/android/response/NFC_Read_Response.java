/*
 * Decodes the hex response string into text once, in the constructor, and hands that text back
 * from getData.
 */
package com.ralnoro.mpos.android.response;

import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

public class NFC_Read_Response implements IResponse {
    private String data;

    public NFC_Read_Response(String responseString) {
        data = DataTypeConverter.hexStringToString(responseString);
    }

    public String getData() {
        return data;
    }
}
