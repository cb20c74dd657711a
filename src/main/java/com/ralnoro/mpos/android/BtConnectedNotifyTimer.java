package com.ralnoro.mpos.android;

import android.os.CountDownTimer;

import com.ralnoro.mpos.android.utils.DataTypeConverter;
import com.ralnoro.mpos.android.utils.LogUtils;
import com.ralnoro.mpos.android.utils.ProtocolMapping;

final class BtConnectedNotifyTimer extends CountDownTimer {
	BtConnectedNotifyTimer(BtStateHandler paramBtStateHandler, long millisInFuture, long countDownInterval) {
		super(1000, 500);
	}

	/**
	 * After one second, this sends the command ProtocolMapping maps to 60 with "1" as hex. It
	 * waits 500 ms, then reports the Bluetooth state as Connected.
	 */
	public final void onFinish() {
		BluetoothService.protocolPacket.sendRequestParams(ProtocolMapping.MapToKpc.get(Integer.valueOf(60)), DataTypeConverter.stringToHexString("1"));
		try {
			Thread.sleep(500L);
		} catch (InterruptedException localInterruptedException) {
			localInterruptedException.printStackTrace();
			LogUtils.write("AcmeBluetoothService", "BT thread Exception");
		}
		BluetoothService.response.processBleconnection(BluetoothService.btState, "Connected");
		cancel();
	}

	public final void onTick(long paramLong) {
	}
}
