package com.ralnoro.mpos.android.paypad;

import android.os.CountDownTimer;

final class PublicKeyTimeoutTimer extends CountDownTimer {

    PublicKeyTimeoutTimer(long millisInFuture, long countDownInterval) {
        // The arguments are ignored; the timer always runs 1.5 s. It reports a public-key load
        // failure unless KeyListnere cancels it first.
        super(1500, 1500);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        //timeout Failure code
        DeviceResponse.getInstance().createFailureResponse("2305", "01", "3031");
    }
}
