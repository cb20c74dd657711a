package com.ralnoro.mpos.android.paypad;

import android.os.CountDownTimer;

final class AidTimeoutTimer extends CountDownTimer {

    AidTimeoutTimer(long millisInFuture, long countDownInterval) {
        // The arguments are ignored; the timer always runs 1.5 s. It reports an AID load failure
        // unless KeyListnere cancels it first.
        super(1500, 1500);
    }
    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        //timeout Failure code
        DeviceResponse.getInstance().createFailureResponse("2308", "01", "3031");
    }
}
