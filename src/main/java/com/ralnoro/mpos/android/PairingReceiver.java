package com.ralnoro.mpos.android;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Marks BluetoothServiceStart as pairing from the pairing request until it is cancelled.
 */
final class PairingReceiver extends BroadcastReceiver {
	private final BluetoothServiceStart service;

	PairingReceiver(BluetoothServiceStart service) {
		this.service = service;
	}

	public final void onReceive(Context context, Intent intent) {
		service.isPairing = BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction());
	}
}
