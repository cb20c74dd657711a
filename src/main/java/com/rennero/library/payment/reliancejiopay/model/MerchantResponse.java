/*
 * Merchant lookup reply that carries a list of merchant profiles and its own top-level message and
 * code. It falls back to the first result entry when those are absent, and counts "0000" as
 * success. getMerchant finds one profile by merchant id.
 */
package com.rennero.library.payment.reliancejiopay.model;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.rennero.library.payment.reliancejiopay.PaymentConstants;

import java.util.ArrayList;

public class MerchantResponse extends BaseResponse {

    @SerializedName("merProfile")
    @Expose
    private ArrayList<MerchantProfile> merchantProfiles;

    @Expose
    private String responseMessage;

    @Expose
    private String responseCode;

    @Override
    public String getMessage() {
        // A top-level responseMessage wins; otherwise the first result entry's message is used,
        // and null when both are missing.
        return responseMessage != null ? responseMessage : defaultResult().getMessage();
    }

    @Override
    public String getResponseCode() {
        // Same precedence as getMessage: the top-level code first, then the first result entry's
        // code.
        return responseCode != null ? responseCode : defaultResult().getResponseCode();
    }

    @Override
    public Bundle bundledData() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(PaymentConstants.ResponseKeys.STATUS, status());
        bundle.putString(PaymentConstants.ResponseKeys.RESPONSE_MESSAGE, getMessage());
        bundle.putString(PaymentConstants.ResponseKeys.RESPONSE_CODE, getResponseCode());
        bundle.putString(PaymentConstants.ResponseKeys.REFERENCE_NUMBER, "");
        // Merchant replies put empty strings for the reference number and original payload instead
        // of real values.
        bundle.putString(PaymentConstants.ResponseKeys.ORIGINAL_PAYLOAD, "");
        return bundle;
    }

    @Override
    public boolean status() {
        // Uses the merged code from getResponseCode, so "0000" in either place means success.
        return "0000".equals(getResponseCode());
    }

    /**
     * Linear search that returns the first profile whose merchant id equals the argument; a null
     * profile list or no match returns null.
     */
    @Nullable
    public MerchantProfile getMerchant(final String merchantId) {
        if (merchantProfiles != null) {
            for (MerchantProfile merchantProfile : merchantProfiles) {
                if (merchantProfile.getMerchantId().equals(merchantId)) {
                    return merchantProfile;
                }
            }
        }

        return null;
    }
}
