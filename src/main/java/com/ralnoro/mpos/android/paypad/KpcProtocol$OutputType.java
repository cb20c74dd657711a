package com.ralnoro.mpos.android.paypad;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the response-code byte of a frame to a label.
 */
public enum KpcProtocol$OutputType {
    FAILURE_RESPONSE("01","FailureResponse"),
    SUCCESS_RESPONSE("80","SuccessResponse"),
    REQUEST("00","Request"),
    EVENTS("81","Events");

    int index;
    String code;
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
    /**
     * An unknown code gives null, and unboxing it throws NullPointerException.
     */
    public static int getKey(String value){
        return (int)keyType.get(value);
    }

    public static String getOutput(String value){

        return (String)outType.get(value);
    }


    KpcProtocol$OutputType(String code, String label) {
        this.code = code;
        this.label = label;
        // index is the declaration position, so reordering the constants changes what getKey
        // returns.
        this.index = ordinal();
    }
    @Override
    public final String toString() {
        return label.toString();
    }
}
