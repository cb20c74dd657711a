package com.ralnoro.mpos.android.paypad;

import java.util.HashMap;
import java.util.Map;

/**
 * Labels the four frame address bytes, and the constructor ignores code. getKey and getOutput look
 * up response codes, because both maps are filled from KpcProtocol$OutputType.
 */
public enum KpcProtocol$RequestResponse {
    VIHARI_USB_REQUEST("80","UsbRequest"),
    VIHARI_USB_RESPONSE("81","UsbResponse"),
    VIHARI_BT_REQUEST("82","BtRequest"),
    VIHARI_BT_RESPONSE("83","BtResponse");

    private String label;
    public static Map outType = new HashMap();
    public static Map keyType = new HashMap();

    static{

        for (KpcProtocol$OutputType out:KpcProtocol$OutputType.values()) {
            outType.put(out.code,out.toString());
        }

        for (KpcProtocol$OutputType out:KpcProtocol$OutputType.values()) {
            keyType.put(out.code,out.index);
        }

    }

    public static int getKey(String value){
        return (int)keyType.get(value);
    }

    public static String getOutput(String value){

        return (String)outType.get(value);
    }


    KpcProtocol$RequestResponse(String code, String label) {
        this.label = label;
    }

    @Override
    public final String toString() {
        return label.toString();
    }
}
