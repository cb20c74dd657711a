/*
 * Adapts the device library's IMPOS callbacks to a PaymentHandler, forwarding each response string
 * and dongle id unchanged.
 */
package com.rennero.library.payment.reliancejiopay;

import service.IMPOS;

public class JioMessenger implements IMPOS {

    private PaymentHandler paymentHandler;

    public JioMessenger(PaymentHandler paymentHandler) {
        this.paymentHandler = paymentHandler;
    }

    @Override
    public void onResponse(String jsonInString) {
        paymentHandler.handleResponse(jsonInString);
    }

    @Override
    public void onReturnDongleId(String deviceId) {
        paymentHandler.handleDeviceId(deviceId);
    }
}
