package com.ralnoro.mpos.android.response;

import com.ralnoro.mpos.android.contract.IResponse;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

public class FPR_Capture implements IResponse {
   private String fprCaptureData;

   /**
    * Stores the capture data as decoded text. The raw hex string passed in is not kept.
    */
   public FPR_Capture(String responseString){
       fprCaptureData = responseString;
       fprCaptureData = DataTypeConverter.hexStringToString(fprCaptureData);
   }

    public String getFprCaptureData() {
        return fprCaptureData;
    }

    public void setFprCaptureData(String fprCaptureData) {
        this.fprCaptureData = fprCaptureData;
    }
}
