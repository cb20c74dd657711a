package com.ralnoro.mpos.android.paypad;

/**
 * Each label equals its constant's name, so toString and name() return the same text.
 */
public enum KpcProtocol$category {
    REQUEST("REQUEST"),
    RESPONSE("RESPONSE"),
    ERROR("ERROR"),
    ACKNOWLEDGEMENT("ACKNOWLEDGEMENT"),
    CARDEVENT("CARDEVENT"),
    PINEVENT("PINEVENT"),
    FPREVENT("FPREVENT");

    private String label;
    KpcProtocol$category(String label) {
        this.label = label;
    }


    @Override
    public final String toString() {
        return label.toString();
    }
}
