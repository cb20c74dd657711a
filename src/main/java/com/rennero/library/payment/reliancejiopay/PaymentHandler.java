/*
 * Callback contract that receives a raw JSON response and a device identifier.
 */
package com.rennero.library.payment.reliancejiopay;

public interface PaymentHandler {
    void handleResponse(String json);

    void handleDeviceId(String deviceId);
}
