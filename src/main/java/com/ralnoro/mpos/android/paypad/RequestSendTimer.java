/*
 * Delays one request by 500 ms. RequestFactory.sendRequestParams starts it after a wake packet,
 * and when it finishes it sends the stored payload under the mapped kpc code.
 */
package com.ralnoro.mpos.android.paypad;

import android.os.CountDownTimer;

import com.ralnoro.mpos.android.utils.ProtocolMapping;

final class RequestSendTimer extends  CountDownTimer {

    private int kpcCode;
    /**
     * Field initializers run as the object is built, so this keeps the pendingParams that
     * RequestFactory set just before creating the timer.
     */
    private String params = RequestFactory.pendingParams;

    RequestSendTimer(long millisInFuture, long countDownInterval, int code) {
        super(millisInFuture, countDownInterval);
        this.kpcCode = code;
    }

    @Override
    public void onFinish() {
        // Sends pendingParams as it was when the timer was made, then clears it.
        RequestFactory.btProtocol.sendRequestParams(ProtocolMapping.MapToKpc.get(kpcCode), params);
        // pendingParams is cleared after the delayed send, so a later no-parameter send does not
        // reuse it.
        RequestFactory.pendingParams = "";
        this.cancel();
    }

    @Override
    public void onTick(long millisUntilFinished) {}
}
