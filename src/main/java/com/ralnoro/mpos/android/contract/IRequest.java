package com.ralnoro.mpos.android.contract;

/**
 * Fields in an interface are implicitly static final, so mRequestType is a constant that is always
 * null.
 */
public interface IRequest {
    /**
     * This marker interface which should be implemented by request classes.
     */
    String mRequestType =null;
}
