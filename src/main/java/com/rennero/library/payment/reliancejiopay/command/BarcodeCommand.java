/*
 * Builds and reads a barcode payment request on top of BaseCommand. The base constructor first
 * seeds mid, tid and requestType, taking the code 1004 from getRequestCode. This constructor then
 * adds fixed fields and merchant details cached in shared preferences. When a reply arrives,
 * handleResponse parses it, refreshes the stored token and returns the result as a Bundle.
 */
package com.rennero.library.payment.reliancejiopay.command;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.rennero.library.payment.reliancejiopay.ObjectBuilder;
import com.rennero.library.payment.reliancejiopay.model.BarcodeResponse;
import com.rennero.library.payment.reliancejiopay.model.BaseResponse;

public class BarcodeCommand extends BaseCommand {
    private static final int BARCODE_REQUEST_CODE = 1004;

    public BarcodeCommand(SharedPreferences sharedPrefs) {
        super(sharedPrefs);
        initialize();
    }

    private void initialize() {
        addConfiguration("imei", "1111111111111111");
        addConfiguration("longitude", "");
        addConfiguration("latitude", "");
        addConfiguration("merchantInstitutionId", "BPOS000012");
        addConfiguration("version", "V2");
        addConfiguration("transactionType", "sale");
        addConfiguration("mobileId", "1111111111111111111111");
        // These values are read once, at construction, from keys that MerchantProfileCommand
        // saves; a missing key yields an empty string, or "0" for tipPercent.
        addConfiguration("merchantName", sharedPrefs.getString("merName", ""));
        addConfiguration("merchantMobileNumber",sharedPrefs.getString("merchantMobileNumber", ""));
        addConfiguration("tipPermission",sharedPrefs.getString("tipPermission", ""));
        addConfiguration("merchantBusinessName",sharedPrefs.getString("businessName", ""));
        addConfiguration("tipPercent",sharedPrefs.getString("tipPercent", "0"));
    }

    @Override
    protected int getRequestCode() {
        return BARCODE_REQUEST_CODE;
    }

    @Override
    public Bundle handleResponse(String json) {
        BaseResponse response = getUpdatedResponse(json);
        return response.bundledData();
    }

    private BaseResponse getUpdatedResponse(String result) {
        BarcodeResponse response = ObjectBuilder.buildFromJson(result, BarcodeResponse.class);
        updateToken(response);
        // The raw JSON text is attached to the default result, next to the parsed fields.
        return response.defaultResult().withOriginalPayload(result);
    }
}
