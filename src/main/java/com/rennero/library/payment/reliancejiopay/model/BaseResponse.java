/*
 * Common base for the parsed gateway responses: Gson fills the "result" array and newToken, while
 * the raw payload is attached afterwards through withOriginalPayload. Subclasses answer the four
 * abstract getters, most of them by delegating to defaultResult().
 */
package com.rennero.library.payment.reliancejiopay.model;

import android.os.Bundle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public abstract class BaseResponse {

    @SerializedName("result")
    @Expose
    protected ArrayList<PaymentResponse> results;

    @Expose
    private String newToken;
    private String originalPayload;

    /**
     * Returns the first result entry, or the shared EMPTY_RESULT_RESPONSE when the list is null or
     * empty; that instance holds only null fields, so its getters return null and its status is
     * false.
     */
    public PaymentResponse defaultResult() {
        return results != null && !results.isEmpty() ? results.get(0) : PaymentResponse.EMPTY_RESULT_RESPONSE;
    }

    public String getNewToken() {
        return newToken;
    }

    public BaseResponse withOriginalPayload(String originalPayload) {
        this.originalPayload = originalPayload;
        // Returns this so parsing and attaching the payload can be chained.
        return this;
    }

    public String getOriginalPayload() {
        return originalPayload;
    }

    public abstract String getResponseCode();

    public abstract String getMessage();

    public abstract Bundle bundledData();

    public abstract boolean status();
}
