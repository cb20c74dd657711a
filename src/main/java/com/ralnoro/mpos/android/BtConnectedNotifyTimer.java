package com.ralnoro.mpos.android;

import android.os.CountDownTimer;

import com.ralnoro.mpos.android.paypad.AppPrototcol;
import com.ralnoro.mpos.android.utils.DataTypeConverter;
import com.ralnoro.mpos.android.utils.LogUtils;
import com.ralnoro.mpos.android.utils.ProtocolMapping;

final class BtConnectedNotifyTimer extends CountDownTimer {
	BtConnectedNotifyTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	/**
	 * When the timer runs out, this sends the power status command (DEV_POWER_STATUS) with "1" as
	 * hex. It waits 500 ms, then reports the Bluetooth state as Connected.
	 */
	public final void onFinish() {
		BluetoothService.protocolPacket.sendRequestParams(ProtocolMapping.MapToKpc.get(AppPrototcol.DEV_POWER_STATUS), DataTypeConverter.stringToHexString("1"));
		try {
			Thread.sleep(500L);
		} catch (InterruptedException e) {
			e.printStackTrace();
			LogUtils.write("AcmeBluetoothService", "BT thread Exception");
		}
		BluetoothService.response.processBleconnection(BluetoothService.btState, "Connected");
		cancel();
	}

	public final void onTick(long millisUntilFinished) {
	}
}
