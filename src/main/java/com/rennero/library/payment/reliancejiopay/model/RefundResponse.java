package com.rennero.library.payment.reliancejiopay.model;

import android.os.Bundle;

/**
 * Refund response whose message, code, bundle and status are all taken from the first result
 * entry, or from the shared empty result when there is none.
 */
public class RefundResponse extends BaseResponse {

    @Override
    public String getMessage() {
        return defaultResult().getMessage();
    }

    @Override
    public String getResponseCode() {
        return defaultResult().getResponseCode();
    }

    @Override
    public Bundle bundledData() {
        return defaultResult().bundledData();
    }

    @Override
    public boolean status() {
        return defaultResult().status();
    }
}
