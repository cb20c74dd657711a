package com.ralnoro.mpos.android.response;

import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

/**
 * Class representing Acknowledge received for the commands
 *
 * @see IResponse
 */
public class Acknowledge implements IResponse {

    /**
     * Response received as an acknowledgement of the command passed
     */
    private String acknowledge;

    /**
     * Constructor accepting response string as a param
     *
     * @param responseString string received
     */
    public Acknowledge(String responseString) {
        // The device sends the acknowledgement as hex-encoded text, so it is decoded here. The
        // getter returns the decoded text, not the raw hex.
        acknowledge = DataTypeConverter.hexStringToString(responseString);
    }

    /**
     * Function to return acknowledge received
     *
     * @return string representing acknowledge
     */
    public String getAcknowledge() {
        return acknowledge;
    }

    /**
     * Function to set acknowledge received
     *
     * @param acknowledge string representing acknowledge
     */
    public void setAcknowledge(String acknowledge) {
        // Stores the value as given, with no hex decoding, unlike the constructor.
        this.acknowledge = acknowledge;
    }
}
