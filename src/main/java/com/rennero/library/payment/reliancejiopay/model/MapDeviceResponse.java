/*
 * Device-mapping response that reads its message and code from the first result entry but builds
 * its own bundle, with blank reference number, transaction id and original payload.
 */
package com.rennero.library.payment.reliancejiopay.model;

import android.os.Bundle;

import com.rennero.library.payment.reliancejiopay.PaymentConstants;

public class MapDeviceResponse extends BaseResponse {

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
        Bundle bundle = new Bundle();
        // Status comes from the code check below, not from the result entry's own "0000" rule.
        bundle.putBoolean(PaymentConstants.ResponseKeys.STATUS, status());
        bundle.putString(PaymentConstants.ResponseKeys.RESPONSE_MESSAGE, getMessage());
        bundle.putString(PaymentConstants.ResponseKeys.RESPONSE_CODE, getResponseCode());
        bundle.putString(PaymentConstants.ResponseKeys.REFERENCE_NUMBER, "");
        bundle.putString(PaymentConstants.ResponseKeys.TRANSACTION_ID, "");
        bundle.putString(PaymentConstants.ResponseKeys.ORIGINAL_PAYLOAD, "");
        return bundle;
    }

    @Override
    public boolean status() {
        String responseCode = defaultResult().getResponseCode();
        // Either of two codes counts as success, so a mapping that already exists is reported like
        // a new one; a missing code gives false.
        return "RPSL_MAS_BUS_SUCCESS_001".equals(responseCode) || "RPSL_MAS_BUS_ALREADY_EXISTS_001".equals(responseCode);
    }
}
