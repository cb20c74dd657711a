/*
 * Sends an AID list entry after a delay. When the timer finishes, it sends
 * RequestFactory.pendingParams as they are at that moment, under the kpc code mapped from the
 * stored request code, and then clears pendingParams.
 */
package com.ralnoro.mpos.android.paypad;

import android.os.CountDownTimer;

import com.ralnoro.mpos.android.utils.ProtocolMapping;
import com.ralnoro.mpos.android.utils.Utilities;

final class AidRetryTimer extends CountDownTimer {

    private int kpcCode;

    AidRetryTimer(long millisInFuture, long countDownInterval, int code) {
        super(millisInFuture, countDownInterval);
        this.kpcCode = code;
    }

    @Override
    public void onFinish() {
        RequestFactory.btProtocol.sendRequestParams(ProtocolMapping.MapToKpc.get(kpcCode), RequestFactory.pendingParams);
        // This starts the AidTimeoutTimer that sendAidList created, so a missing reply to this
        // delayed send is still reported as a failure.
        if (Utilities.usb_bt)
            RequestFactory.timeoutTimer.start();
        RequestFactory.pendingParams = "";
        this.cancel();
    }

    @Override
    public void onTick(long millisUntilFinished) {}
}
