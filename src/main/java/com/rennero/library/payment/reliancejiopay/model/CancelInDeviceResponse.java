/*
 * Cancel-in-device reply that wraps a single result object instead of a list and is not a
 * BaseResponse. Its bundle always reports failure and carries the attached raw payload.
 */
package com.rennero.library.payment.reliancejiopay.model;

import android.os.Bundle;

import com.google.gson.annotations.Expose;
import com.rennero.library.payment.reliancejiopay.PaymentConstants;

public class CancelInDeviceResponse {

    @Expose
    private ResponseResult result;
    private String originalPayload;

    public Bundle bundledData() {
        Bundle bundle = new Bundle();
        // Status is written as false whatever the response code says.
        bundle.putBoolean(PaymentConstants.ResponseKeys.STATUS, false);
        bundle.putString(PaymentConstants.ResponseKeys.RESPONSE_MESSAGE, getMessage());
        bundle.putString(PaymentConstants.ResponseKeys.RESPONSE_CODE, getResponseCode());
        // A cancel reply has no reference number, so an empty string is stored.
        bundle.putString(PaymentConstants.ResponseKeys.REFERENCE_NUMBER, "");
        bundle.putString(PaymentConstants.ResponseKeys.ORIGINAL_PAYLOAD, originalPayload);
        return bundle;
    }

    public CancelInDeviceResponse withOriginalPayload(String originalPayload) {
        this.originalPayload = originalPayload;
        return this;
    }

    public String getMessage() {
        // A reply without a result object yields null here and in getResponseCode.
        return result == null ? null : result.getMessage();
    }

    public String getResponseCode() {
        return result == null ? null : result.getResponseCode();
    }

    /**
     * Inner, non-static holder that Gson fills with the message and code of the result object.
     */
    class ResponseResult {

        @Expose
        private String message;
        @Expose
        private String responseCode;

        public String getMessage() {
            return message;
        }

        public String getResponseCode() {
            return responseCode;
        }
    }
}
