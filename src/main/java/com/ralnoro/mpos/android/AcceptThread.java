/*
 * Listens on an RFCOMM server socket and passes accepted peers to BluetoothServiceStart.connected
 * while the service is listening or connecting. Sockets accepted in any other state are closed
 * straight away. The loop ends when accept fails, which cancel causes by closing the server
 * socket, or when the service reports it is connected. If listening could not start, serverSocket
 * stays null and run returns at once.
 */
package com.ralnoro.mpos.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

/**
 * Listens for incoming connections while BluetoothServiceStart is in server mode, and hands the
 * first accepted socket to it.
 */
final class AcceptThread extends Thread {
	private final BluetoothServiceStart service;
	private final String socketType;
	private BluetoothServerSocket serverSocket;

	AcceptThread(BluetoothServiceStart service, boolean secure, BluetoothAdapter adapter) {
		this.service = service;
		this.socketType = secure ? "Secure" : "Insecure";
		try {
			// Secure and insecure differ only in the listen call; both advertise APP_UUID under
			// the same service name.
			serverSocket = secure ? adapter.listenUsingRfcommWithServiceRecord("BluetoothServiceStart", BluetoothServiceStart.APP_UUID)
					: adapter.listenUsingInsecureRfcommWithServiceRecord("BluetoothServiceStart", BluetoothServiceStart.APP_UUID);
		} catch (IOException e) {
			Log.e("BluetoothChatService", "Socket Type: " + socketType + " listen() failed", e);
		}
	}

	public final void run() {
		setName("AcceptThread" + socketType);
		// The state is checked only between accepts; a connection made elsewhere is noticed after
		// the blocked accept() returns.
		while (serverSocket != null && service.getState() != BluetoothServiceStart.STATE_CONNECTED) {
			BluetoothSocket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				Log.e("BluetoothChatService", "accept() failed", e);
				break;
			}
			// The state check and the hand-over happen under the service's lock, so other code
			// locking the service cannot change the state in between.
			synchronized (service) {
				if (service.getState() == BluetoothServiceStart.STATE_LISTEN
						|| service.getState() == BluetoothServiceStart.STATE_CONNECTING) {
					service.connected(socket, socket.getRemoteDevice(), socketType);
				} else {
					try {
						socket.close();
					} catch (IOException e) {
						Log.e("BluetoothChatService", "Could not close unwanted socket", e);
					}
				}
			}
		}
	}

	/**
	 * Closing the server socket makes a blocked accept() throw, which ends run through the break.
	 */
	public final void cancel() {
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException e) {
			Log.e("BluetoothChatService", "close() of server failed", e);
		}
	}
}
