/*
 * One transaction result as Gson maps it. The gateway reports the same value under different field
 * names, so each getter picks the first non-null alternative. It also serves as the element type
 * of BaseResponse's result list and as the shared empty fallback that defaultResult() returns.
 */
package com.rennero.library.payment.reliancejiopay.model;

import android.os.Bundle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.rennero.library.payment.reliancejiopay.PaymentConstants;

public class PaymentResponse extends BaseResponse {

    /**
     * Created with every field null, so its message and code are null and its status is false.
     */
    public static PaymentResponse EMPTY_RESULT_RESPONSE = new PaymentResponse();
    @SerializedName("rrefNo")
    @Expose
    private String rrefNo;

    @Expose
    private String message;
    @Expose
    private String messageCode;

    @Expose
    @SerializedName("issuerData")
    private String issuerData;

    @Expose
    private String txnId;

    @Expose
    private String transId;
    @Expose
    private String transactionId;
    @Expose
    private String responseCode;

    @Expose
    private String responseMessage;

    private String referenceNumber;

    @Override
    public String getMessage() {
        // message first, then responseMessage; null when both are absent.
        return message != null ? message : responseMessage;
    }

    @Override
    public String getResponseCode() {
        // responseCode first, then messageCode.
        return responseCode != null ? responseCode : messageCode;
    }

    private String getTransactionId() {
        // Tries txnId, then transactionId, then transId, returning null only when all three are
        // null.
        return txnId != null ? txnId : transactionId != null ? transactionId : transId;
    }

    private String getReferenceNumber() {
        // issuerData takes precedence over rrefNo.
        return issuerData != null ? issuerData : rrefNo;
    }

    @Override
    public Bundle bundledData() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(PaymentConstants.ResponseKeys.STATUS, status());
        bundle.putString(PaymentConstants.ResponseKeys.RESPONSE_MESSAGE, getMessage());
        bundle.putString(PaymentConstants.ResponseKeys.RESPONSE_CODE, getResponseCode());
        bundle.putString(PaymentConstants.ResponseKeys.REFERENCE_NUMBER, getReferenceNumber());
        bundle.putString(PaymentConstants.ResponseKeys.TRANSACTION_ID, getTransactionId());
        // The payload comes from this entry; a wrapping response that delegates to it passes this
        // entry's payload, not its own.
        bundle.putString(PaymentConstants.ResponseKeys.ORIGINAL_PAYLOAD, getOriginalPayload());
        return bundle;
    }

    @Override
    public boolean status() {
        // Only the exact code "0000" is success; a null code gives false.
        return "0000".equals(getResponseCode());
    }
}
