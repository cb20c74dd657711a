package com.ralnoro.mpos.android.paypad;

import android.os.CountDownTimer;

final class AidTimeoutTimer extends CountDownTimer {

    AidTimeoutTimer(long millisInFuture, long countDownInterval) {
        // It reports an AID load failure unless KeyListnere cancels it first.
        super(millisInFuture, countDownInterval);
    }
    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        //timeout Failure code
        DeviceResponse.getInstance().createFailureResponse(KpcProtocol.REQUEST_RESPONSE.LOAD_AIDLIST, KpcProtocol.REQUEST_RESPONSE.FAILURERESPONSE, "3031");
    }
}
