/*
 * Holds the string keys for response fields: ResponseKeys lists seven such keys, and RequestKeys
 * declares none.
 */
package com.rennero.library.payment.reliancejiopay;

public class PaymentConstants {
    public interface RequestKeys {
    }

    public interface ResponseKeys {
        String STATUS = "STATUS";
        String REQUEST_TYPE = "REQUEST_TYPE";
        String RESPONSE_CODE = "RESPONSE_CODE";
        String RESPONSE_MESSAGE = "RESPONSE_MESSAGE";
        String TRANSACTION_ID = "TRANSACTION_ID";
        String REFERENCE_NUMBER = "REFERENCE_NUMBER";
        String ORIGINAL_PAYLOAD = "ORIGINAL_PAYLOAD";
    }
}
