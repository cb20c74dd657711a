package com.ralnoro.mpos.android;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

/**
 * Connects to a remote device as a client and hands the socket to BluetoothServiceStart.
 */
final class ConnectThread extends Thread {
	private final BluetoothServiceStart service;
	private final BluetoothDevice device;
	private final String socketType;
	private BluetoothSocket socket;

	ConnectThread(BluetoothServiceStart service, BluetoothDevice device, boolean secure) {
		this.service = service;
		this.device = device;
		this.socketType = secure ? "Secure" : "Insecure";
		try {
			socket = secure ? device.createRfcommSocketToServiceRecord(BluetoothServiceStart.SPP_UUID)
					: device.createInsecureRfcommSocketToServiceRecord(BluetoothServiceStart.SPP_UUID);
		} catch (IOException e) {
			Log.e("BluetoothChatService", "Socket Type: " + socketType + " create() failed", e);
		}
	}

	public final void run() {
		setName("ConnectThread" + socketType);
		try {
			socket.connect();
		} catch (IOException e) {
			Log.e("BluetoothChatService", "connect() failed", e);
			cancel();
			return;
		}
		// The service forgets this thread first, so connected() does not close the socket it hands on.
		synchronized (service) {
			service.connectThread = null;
		}
		service.connected(socket, device, socketType);
	}

	public final void cancel() {
		try {
			socket.close();
		} catch (IOException e) {
			Log.e("BluetoothChatService", "close() of connect socket failed", e);
		}
	}
}
