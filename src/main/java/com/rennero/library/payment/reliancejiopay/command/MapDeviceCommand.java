/*
 * Sends device details with request code 1008. The constructor stamps the current date and reads
 * the device and merchant fields from shared preferences. The reply is parsed, its token is
 * refreshed and it is returned as a Bundle, without the raw payload attached.
 */
package com.rennero.library.payment.reliancejiopay.command;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.rennero.library.payment.reliancejiopay.ObjectBuilder;
import com.rennero.library.payment.reliancejiopay.model.MapDeviceResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MapDeviceCommand extends BaseCommand {
    private static final int ADD_MPOS_DEVICE_CODE = 1008;

    public MapDeviceCommand(SharedPreferences sharedPrefs) {
        super(sharedPrefs);
        initialize();
    }

    private void initialize() {
        // The zero-padded dd-MM-yyyy date is fixed at construction, so a command kept past
        // midnight still sends the earlier day.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String linkDate = df.format(new Date());
        addConfiguration("linkDate", linkDate);
        addConfiguration("deviceId", sharedPrefs.getString("deviceId", "KT0011000000059"));
        addConfiguration("manufacturer", "reliance");
        addConfiguration("deviceStatus", "A");
        addConfiguration("deLinkDate", "");
        // superMerchantId and username come from keys that MerchantProfileCommand saves, and they
        // are empty until it has stored them.
        addConfiguration("superMerchantId", sharedPrefs.getString("superMerchantId", ""));
        addConfiguration("username", sharedPrefs.getString("username", ""));
        addConfiguration("businessLegalName", sharedPrefs.getString("businessLegalName", ""));
    }

    @Override
    protected int getRequestCode() {
        return ADD_MPOS_DEVICE_CODE;
    }

    @Override
    public Bundle handleResponse(String json) {
        MapDeviceResponse response = ObjectBuilder.buildFromJson(json, MapDeviceResponse.class);
        updateToken(response);
        return response.bundledData();
    }

}
