package com.ralnoro.mpos.android.response;

import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

public class EMVIssuerScriptResult implements IResponse {
    private String issuerScriptResponse;
    private String tsiResponse;

    public EMVIssuerScriptResult(String responseString) {

        // Replies of three or fewer hex characters are kept raw with an empty TSI. Longer ones
        // are split at the "|"; without a TSI part it is empty. Both parts are decoded, split,
        // then re-encoded, so both getters return hex.
        if(responseString.length()>3) {
            String convertResultResponse = DataTypeConverter.hexStringToString(responseString);
            String[] dataArr = convertResultResponse.split("\\|", -1);
            issuerScriptResponse = DataTypeConverter.stringToHexString(dataArr[0]);
            tsiResponse = dataArr.length > 1 ? DataTypeConverter.stringToHexString(dataArr[1]) : "";
        } else{
            issuerScriptResponse = responseString;
            tsiResponse ="";
        }
    }

    public String getIssuerScriptResponse() {
        return issuerScriptResponse;
    }

    public String getTsiResponse() {
        return tsiResponse;
    }

    public void setIssuerScriptResponse(String issuerScriptResponse) {
        this.issuerScriptResponse = issuerScriptResponse;
    }

    public void setTsiResponse(String tsiResponse) {
        this.tsiResponse = tsiResponse;
    }
}
