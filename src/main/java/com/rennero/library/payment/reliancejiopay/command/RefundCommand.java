/*
 * Refund request with code 1002, set up like the card command: the constructor re-puts requestType
 * as the same string and adds refund fields. The reply is parsed as a RefundResponse and the token
 * is refreshed. The default result is returned as a Bundle with the raw JSON.
 */
package com.rennero.library.payment.reliancejiopay.command;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.rennero.library.payment.reliancejiopay.ObjectBuilder;
import com.rennero.library.payment.reliancejiopay.model.BaseResponse;
import com.rennero.library.payment.reliancejiopay.model.RefundResponse;

public class RefundCommand extends BaseCommand {

    public static final String REFUND_PAYMENT = "1002";

    public RefundCommand(SharedPreferences sharedPrefs) {
        super(sharedPrefs);
        addConfiguration("requestType", REFUND_PAYMENT);
        addConfiguration("imei", "111111111111111");
        addConfiguration("issueRefund", "Y");
        addConfiguration("username", "");
        addConfiguration("mobileId", "1111111111111111111111");
        // dealerId and dealerSubId repeat mid and tid but default to empty when missing, unlike
        // the base class, whose defaults are the strings "merchantId" and "terminalId".
        addConfiguration("dealerId", sharedPrefs.getString("mid", ""));
        addConfiguration("dealerSubId", sharedPrefs.getString("tid", ""));
        addConfiguration("version", "V2");
    }

    @Override
    protected int getRequestCode() {
        return Integer.valueOf(REFUND_PAYMENT);
    }

    @Override
    public Bundle handleResponse(String json) {
        BaseResponse response = getUpdatedResponse(json);
        return response.bundledData();
    }
    
    private BaseResponse getUpdatedResponse(String result) {
        BaseResponse response = ObjectBuilder.buildFromJson(result, RefundResponse.class);
        updateToken(response);
        return response.defaultResult().withOriginalPayload(result);
    }

}
