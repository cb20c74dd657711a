package com.ralnoro.mpos.android.response;

import com.ralnoro.mpos.android.contract.IResponse;

/**
 * PIN capture reply: the encrypted PIN block followed by its 20-char KSN, both as hex.
 */
public class PinResponse implements IResponse {
    private String pinBlock;
    private String pinKsn;

    public PinResponse(String responseString) {
        pinBlock = responseString.substring(0, responseString.length() - 20);
        pinKsn = responseString.substring(responseString.length() - 20);
    }

    public String getPinBlock() {
        return pinBlock;
    }

    public String getPinKsn() {
        return pinKsn;
    }
}
