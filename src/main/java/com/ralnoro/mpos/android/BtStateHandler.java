package com.ralnoro.mpos.android;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnoro.mpos.android.utils.LogUtils;

/**
 * Follows the PinPad link for BluetoothService. Once the link is up, BtConnectedNotifyTimer wakes
 * the PinPad and reports "Connected"; a lost link is reported as "Disconnected".
 */
final class BtStateHandler extends BroadcastReceiver {
	private BluetoothService service;

	BtStateHandler(BluetoothService service) {
		this.service = service;
	}

	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtils.write("PosBluetoothService", "Bluetooth state: " + action);
		if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			new BtConnectedNotifyTimer(1000, 500).start();
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			BluetoothService.btState = false;
			if (BluetoothService.response != null)
				BluetoothService.response.processBleconnection(false, "Disconnected");
		}
	}
}
