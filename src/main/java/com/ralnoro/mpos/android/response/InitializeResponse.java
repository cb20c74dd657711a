/*
 * Stores the trimmed text of a reply as the pos id; the device name is not read from the reply and
 * is set only by callers.
 */
package com.ralnoro.mpos.android.response;

import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

/**
 * Class representing device name
 *
 * @see IResponse
 */
public class InitializeResponse implements IResponse {
    /**
     * Pos id received
     */
    private String posId;
    /**
     * Null unless setDeviceName is called.
     */
    private String deviceName;
    private String rawResponse;


    public InitializeResponse(String responseString) {
        this.rawResponse = DataTypeConverter.hexStringToString(responseString);
        this.rawResponse=this.rawResponse.trim();
        // The whole trimmed text becomes posId; rawResponse keeps the same value and has no
        // getter.
        this.setPosId(this.rawResponse);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getPosId() {
        return posId;
    }

    public void setDeviceName(String deviceType) {
        this.deviceName = deviceType;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }
}
