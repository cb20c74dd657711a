package com.ralnoro.mpos.android.response;

import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

/**
 * Class representing response if the command fails
 *
 * @see IResponse
 */
public class FailureResponse implements IResponse {
    /**
     * Failure code received with the response
     */
    private int failureCode;

    /**
     * Constructor accepting failure code
     *
     * @param responseString hex string containing failure code
     */
    public FailureResponse(String responseString) {
        // A reply may start with a one-byte category "01"–"04" followed by a hex-encoded decimal
        // code. Otherwise the whole reply is treated as the hex-encoded code.
        String failCode;
        String fail = "";
        String fReason;
        try {

            if(!responseString.isEmpty()){
                failCode = responseString.substring(0, 2);
                fail = responseString.substring(2);
            }else{
                // An empty reply falls back to the same default code that the catch block uses.
                failCode= "3031";
                fReason = DataTypeConverter.hexStringToString(failCode);
                failureCode = Integer.parseInt(fReason);
            }
            if(failCode.equalsIgnoreCase("01")||failCode.equalsIgnoreCase("02")||failCode.equalsIgnoreCase("04")||failCode.equalsIgnoreCase("03")) {
                fReason = DataTypeConverter.hexStringToString(fail.trim());
                failureCode = Integer.parseInt(fReason);
            }
            else{
                fReason = DataTypeConverter.hexStringToString(responseString.trim());
                failureCode = Integer.parseInt(fReason);
            }
        }catch(Exception e){
            // Any parse failure, including a non-numeric code, sets this default instead of
            // propagating out of the constructor.
            fReason = DataTypeConverter.hexStringToString("3031");
            failureCode = Integer.parseInt(fReason);
        }
    }

    /**
     * Function to get failure code for the failed command
     *
     * @return integer failure code
     */
    public int getFailureCode() {
        return failureCode;
    }

    /**
     * Function to set failure code for the failed command
     *
     * @param failureCode integer failure code
     */
    public void setFailureCode(int failureCode) {
        this.failureCode = failureCode;
    }
}
