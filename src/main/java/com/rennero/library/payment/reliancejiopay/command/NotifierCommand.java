/*
 * Notification request with code 1007 whose only extra field is imei. The reply is parsed as a
 * NotificationResponse and the stored token is refreshed. The default result, with the raw JSON
 * attached, is returned as a Bundle.
 */
package com.rennero.library.payment.reliancejiopay.command;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.rennero.library.payment.reliancejiopay.ObjectBuilder;
import com.rennero.library.payment.reliancejiopay.model.BaseResponse;
import com.rennero.library.payment.reliancejiopay.model.NotificationResponse;

public class NotifierCommand extends BaseCommand {

    private static final int NOTIFIER_REQUEST_CODE = 1007;

    public NotifierCommand(SharedPreferences sharedPrefs) {
        super(sharedPrefs);
        initialize();
    }

    private void initialize() {
        addConfiguration("imei", "111111111111111");
    }


    @Override
    protected int getRequestCode() {
        return NOTIFIER_REQUEST_CODE;
    }

    @Override
    public Bundle handleResponse(String json) {
        BaseResponse response = getUpdatedResponse(json);
        return response.bundledData();
    }

    /**
     * Same flow as in BarcodeCommand and RefundCommand; only the response class differs.
     */
    private BaseResponse getUpdatedResponse(String result) {
        NotificationResponse response = ObjectBuilder.buildFromJson(result, NotificationResponse.class);
        updateToken(response);
        return response.defaultResult().withOriginalPayload(result);
    }


}
