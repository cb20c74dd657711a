package com.ralnoro.mpos.android.contract;

/**
 * This marker interface is implemented by response objects.
 */
public interface IResponse {
}
