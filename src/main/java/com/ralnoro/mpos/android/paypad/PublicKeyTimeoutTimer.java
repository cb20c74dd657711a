package com.ralnoro.mpos.android.paypad;

import android.os.CountDownTimer;

final class PublicKeyTimeoutTimer extends CountDownTimer {

    PublicKeyTimeoutTimer(long millisInFuture, long countDownInterval) {
        // It reports a public-key load failure unless KeyListnere cancels it first.
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        //timeout Failure code
        DeviceResponse.getInstance().createFailureResponse(KpcProtocol.REQUEST_RESPONSE.LOAD_PUBLICKEYS, KpcProtocol.REQUEST_RESPONSE.FAILURERESPONSE, "3031");
    }
}
