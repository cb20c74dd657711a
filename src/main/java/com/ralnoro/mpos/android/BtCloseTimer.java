/*
 * Countdown timer that acts only when it finishes: it closes the shared BluetoothService socket,
 * if there is one, and marks Bluetooth as disconnected.
 */
package com.ralnoro.mpos.android;

import android.os.CountDownTimer;

import java.io.IOException;

final class BtCloseTimer extends CountDownTimer {
	BtCloseTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public final void onFinish() {
		try {
			if (BluetoothService.socket != null) {
				BluetoothService.socket.close();
				// btState is cleared only after close succeeds, so if close throws it keeps its
				// old value.
				BluetoothService.btState = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void onTick(long millisUntilFinished) {
	}
}
