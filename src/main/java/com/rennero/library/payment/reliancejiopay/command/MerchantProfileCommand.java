/*
 * Fetches the merchant profile with request code 1006, sending only the base mid, tid and
 * requestType. The reply first refreshes the token. Then the profile matching this command's
 * merchantId is written to shared preferences, where BarcodeCommand and MapDeviceCommand read it
 * when they are constructed.
 */
package com.rennero.library.payment.reliancejiopay.command;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.rennero.library.payment.reliancejiopay.ObjectBuilder;
import com.rennero.library.payment.reliancejiopay.model.MerchantProfile;
import com.rennero.library.payment.reliancejiopay.model.MerchantResponse;

public class MerchantProfileCommand extends BaseCommand {
    private static final int MERCHANT_REQUEST_CODE = 1006;

    public MerchantProfileCommand(SharedPreferences sharedPrefs) {
        super(sharedPrefs);
    }

    @Override
    protected int getRequestCode() {
        return MERCHANT_REQUEST_CODE;
    }

    @Override
    public Bundle handleResponse(String json) {
        MerchantResponse response = ObjectBuilder.buildFromJson(json, MerchantResponse.class);
        updateToken(response);
        // Both this and the token write go through apply, so the new values are visible in memory
        // at once while the disk write happens asynchronously.
        updateMerchantDetails(response);
        return response.bundledData();
    }

    private void updateMerchantDetails(MerchantResponse response) {
        MerchantProfile merchant = response.getMerchant(merchantId);
        save(merchant);
    }

    private void save(MerchantProfile merchantProfile) {
        // With no matching profile, every cached merchant field keeps its old value.
        if (merchantProfile != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("businessName", merchantProfile.getBusinessName());
            editor.putString("merName", merchantProfile.getMerchantName());
            editor.putString("username", merchantProfile.getUserName());
            editor.putString("superMerchantId", merchantProfile.getSuperMerchantId());
            editor.putString("tipPercent", merchantProfile.getTipPercent());
            editor.putString("tipPermission", merchantProfile.getTipPermission());
            editor.putString("merchantMobileNumber", merchantProfile.getMobileNumber());
            editor.apply();
        }
    }
}
