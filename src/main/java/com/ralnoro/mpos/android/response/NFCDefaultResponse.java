package com.ralnoro.mpos.android.response;

import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

/**
 * Class representing Default Response received for the commands
 *
 * @see IResponse
 */
public class NFCDefaultResponse implements IResponse {

    /**
     * Response received as an response to the NFC command passed
     */
    private String response;

    /**
     * Prints the raw hex reply to stdout, then stores only the decoded text.
     */
    public NFCDefaultResponse(String responseString) {
        System.out.println("Response for NFC default"+responseString);

        response = DataTypeConverter.hexStringToString(responseString);
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

}
