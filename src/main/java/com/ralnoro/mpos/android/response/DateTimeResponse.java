package com.ralnoro.mpos.android.response;

import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

/**
 * Class representing Date Time Response received for the commands
 *
 * @see IResponse
 */
public class DateTimeResponse implements IResponse {

    /**
     * Response received as an response to the Datetime command passed
     */
    private String datetimeResponse;

    /**
     * Constructor accepting response string as a param
     *
     * @param responseString string received
     */
    public DateTimeResponse(String responseString) {
        // The device returns the date and time as hex-encoded text. Only the decoded text is
        // stored; no date parsing or validation happens here.
        datetimeResponse = DataTypeConverter.hexStringToString(responseString);
    }

    /**
     * Function to return datetime response received
     *
     * @return string representing datetime response
     */

    public String getDatetimeResponse() {
        return datetimeResponse;
    }

    /**
     * Function to set datetime response received
     *
     * @param datetimeResponse string representing datetime response
     */
    public void setDatetimeResponse(String datetimeResponse) {
        // Stores the value as given, with no hex decoding, unlike the constructor.
        this.datetimeResponse = datetimeResponse;
    }


}
