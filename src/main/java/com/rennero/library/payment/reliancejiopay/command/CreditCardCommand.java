/*
 * Card sale request built on BaseCommand. The constructor re-puts requestType as the string "1001"
 * and adds fixed sale fields. Before sending, the hook copies amount into totalAmount. Replies are
 * split into a device-cancellation branch and a normal card branch, and each is returned as a
 * Bundle with the raw JSON attached.
 */
package com.rennero.library.payment.reliancejiopay.command;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.rennero.library.payment.reliancejiopay.ObjectBuilder;
import com.rennero.library.payment.reliancejiopay.model.BaseResponse;
import com.rennero.library.payment.reliancejiopay.model.CancelInDeviceResponse;
import com.rennero.library.payment.reliancejiopay.model.CardResponse;

public class CreditCardCommand extends BaseCommand {
    public static final String EMPTY_STRING = "";
    public static final String SALE = "sale";
    public static final String DUMMY_MOBILE_ID = "1111111111111111111111";
    public static final String DUMMY_IMEI = "111111111111111";
    public static final String M_POSSDK = "mPOSSDK";
    public static final String DIB_USERNAME = "dibUsername";
    public static final String TOTAL_AMOUNT = "totalAmount";
    public static final String CARD_PAYMENT = "1001";

    public CreditCardCommand(SharedPreferences sharedPrefs) {
        super(sharedPrefs);
        // The base constructor already set requestType from getRequestCode, which returns 1001, so
        // this writes the same value again.
        addConfiguration("requestType", CARD_PAYMENT);
        addConfiguration("imei", DUMMY_IMEI);
        addConfiguration("longitude", EMPTY_STRING);
        addConfiguration("latitude", EMPTY_STRING);
        addConfiguration("transactionType", SALE);
        addConfiguration(DIB_USERNAME, M_POSSDK);
        addConfiguration("mobileId", DUMMY_MOBILE_ID);
        addConfiguration("merchantInstitutionId", "BPOS000012");
        addConfiguration("version", "V2");
    }

    @Override
    protected void hookToUpdateRequestValues() {
        // Runs in execute after the caller's values are merged, so totalAmount mirrors the passed
        // amount, or is empty when none was given.
        String paymentAmount = getConfigurationValue("amount");
        addConfiguration(TOTAL_AMOUNT, paymentAmount);
    }

    @Override
    protected int getRequestCode() {
        return Integer.valueOf(CARD_PAYMENT);
    }

    @Override
    public Bundle handleResponse(String json) {
        return getUpdatedResponse(json);
    }

    private Bundle getUpdatedResponse(String json) {
        Bundle bundle;
        // The cancelled branch skips updateToken and defaultResult; only the normal branch
        // refreshes the stored token.
        if (isResponseCancelledInDevice(json)) {
            CancelInDeviceResponse response = ObjectBuilder.buildFromJson(json, CancelInDeviceResponse.class);
            bundle = response.withOriginalPayload(json).bundledData();
        } else {
            Log.d("PaymentClient", "getUpdatedResponse");
            BaseResponse response = ObjectBuilder.buildFromJson(json, CardResponse.class);
            updateToken(response);
            bundle = response.defaultResult().withOriginalPayload(json).bundledData();
        }
        return bundle;
    }

    protected boolean isResponseCancelledInDevice(String json) {
        // A raw substring match that needs exactly this key and value with no spaces:
        // {"responseCode":"5106"} matches, but {"responseCode": "5106"} does not.
        String cancelledResponseCode = "\"responseCode\":\"5106\"";
        return json.contains(cancelledResponseCode);
    }
}
