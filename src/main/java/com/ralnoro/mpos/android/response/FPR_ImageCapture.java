package com.ralnoro.mpos.android.response;

import com.ralnoro.mpos.android.contract.IResponse;

public class FPR_ImageCapture implements IResponse {

    private String fprTemplateData;
    private String fprImageData;

    public FPR_ImageCapture(String responseString) {

        // The first four hex chars give the template length in bytes, and the template spans twice
        // that in hex chars. For example, "0003" means template chars 4–9, with image data from 10
        // on.
        String tdLen = responseString.substring(0, 4);
        String td = responseString.substring(4, 4 + (int) Long.parseLong(tdLen.trim(), 16) * 2);
        String id = responseString.substring(4 + (int) Long.parseLong(tdLen.trim(), 16) * 2);

        fprTemplateData = hexPairsToText(td);
        fprImageData = hexPairsToText(id);
    }

    /**
     * Maps each hex pair to one char whose code is the byte value, 0–255. A trailing odd character
     * is ignored.
     */
    private static String hexPairsToText(String hex) {
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < hex.length() - 1; i += 2) {
            String str = hex.substring(i, i + 2);
            int val = Integer.parseInt(str, 16);
            output.append((char) val);
        }
        return output.toString();
    }

    public String getFprImageData() {
        return fprImageData;
    }

    public String getFprTemplateData() {
        return fprTemplateData;
    }

    public void setFprImageData(String fprImageData) {
        this.fprImageData = fprImageData;
    }

    public void setFprTemplateData(String fprTemplateData) {
        this.fprTemplateData = fprTemplateData;
    }

}
