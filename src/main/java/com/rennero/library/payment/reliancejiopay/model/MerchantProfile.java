/*
 * Gson-mapped merchant profile. Several JSON names differ from the field names, such as MID,
 * merName and notificationNumber, and the getters only read the parsed values.
 */
package com.rennero.library.payment.reliancejiopay.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MerchantProfile {

    public static final String EMPTY_STRING = "";

    @SerializedName("MID")
    @Expose
    private String merchantId;

    @SerializedName("merName")
    @Expose
    private String merchantName;

    @Expose
    private String businessName;

    @Expose
    private String superMerchantId;

    @SerializedName("notificationNumber")
    @Expose
    private String mobileNumber;

    @Expose
    private String tipPermission;

    @Expose
    private String tipPercent;

    public String getSuperMerchantId() {
        return superMerchantId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getTipPermission() {
        return tipPermission;
    }

    public String getTipPercent() {
        return tipPercent;
    }

    public String getMerchantName() {
        return merchantName;
    }

    /**
     * Returns the same value as getMerchantName.
     */
    public String getUserName() {
        return getMerchantName();
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMobileNumber() {
        // Null gives an empty string; a number longer than ten characters keeps only its last ten,
        // so "+911234567890" becomes "1234567890"; ten or fewer characters pass through unchanged.
        return mobileNumber == null ? EMPTY_STRING : hasCountryCode(mobileNumber) ? mobileNumber.substring(mobileNumber.length() - 10) : mobileNumber;
    }

    private boolean hasCountryCode(String mobileNumber) {
        return mobileNumber.length() > 10;
    }

}
