/*
 * Holds the text of an acknowledgement reply: the constructor first stores the raw hex and then
 * overwrites it with the hexStringToString result, so getAcknowledge returns the converted text,
 * not hex.
 */
package com.ralnoro.mpos.android.response;

import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

public class CSRAcknowledge implements IResponse {
   private String acknowledge;

   public CSRAcknowledge(String responseString){
       acknowledge = responseString;
       acknowledge = DataTypeConverter.hexStringToString(acknowledge);
   }

    public String getAcknowledge() {
        return acknowledge;
    }

    public void setAcknowledge(String acknowledge) {
        this.acknowledge = acknowledge;
    }
}
