package com.ralnoro.mpos.android.contract;

/**
 * This marker interface can be implemented to handle Response into PaypadResponse.
 */
public interface IPayPadResponse {
}
