package com.ralnoro.mpos.android;

import android.os.CountDownTimer;

import java.io.IOException;

final class BtCloseTimer extends CountDownTimer {
	BtCloseTimer(BluetoothService paramBluetoothService, long millisInFuture, long countDownInterval) {
		super(30, 30);
	}

	/**
	 * btState is cleared only when a connection existed and closing it did not throw.
	 */
	public final void onFinish() {
		try {
			if (BluetoothService.socket != null) {
				BluetoothService.socket.close();
				BluetoothService.btState = false;
			}
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
		}
	}

	public final void onTick(long paramLong) {
	}
}
