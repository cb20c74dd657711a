/*
 * Runs the receive loop for one connected Bluetooth socket and writes outgoing bytes to it. run
 * rebuilds packets from chunks: the first chunk of a packet carries the declared length in bytes 1
 * and 2. That chunk and every later one are appended to the static BluetoothServiceStart.buffer
 * until it holds that length plus 7 bytes. The full buffer then goes to service.deviceResponse and
 * a fresh buffer starts. The service's packetInProgress flag is the state that carries over
 * between chunks. An IOException ends the loop, reports the lost connection and restarts the
 * service.
 */
package com.ralnoro.mpos.android;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.ralnoro.mpos.android.utils.DataTypeConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.ByteArrayBuffer;

final class BtConnectedThread extends Thread {

	private BluetoothServiceStart service;
	private final BluetoothSocket socket;
	private final InputStream inputStream;
	private final OutputStream outputStream;
	private byte[] readBuffer = null;
	private int totalLength = 0;

	public BtConnectedThread(BluetoothServiceStart service,
			BluetoothSocket socket, String socketType) {
		// If the socket throws while handing out its streams, the error is only logged and both
		// stream fields stay null.
		this.service = service;
		InputStream tmpIn = null;
		OutputStream tmpOut = null;
		Log.d("BluetoothChatService", "create ConnectedThread: "
				+ socketType);
		this.socket = socket;
		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch (IOException e) {
			Log.e("BluetoothChatService", "temp sockets not created",
					e);
		}
		this.inputStream = tmpIn;
		this.outputStream = tmpOut;
	}

	// Combines the bytes into an int, least significant byte first
	private static int bytesToInt(byte[] bytes) {
		int value = 0;
		// Adding 256 to a negative byte gives its unsigned value 0 to 255. For example {0x20,
		// 0x01} gives 0x20 + (0x01 << 8) = 288.
		for (int j = 0; j < bytes.length; j++) {
			int b = bytes[j];
			if (b < 0)
				b += 256;
			value += (b << 8 * j);
		}
		return value;
	}

	public final void cancel() {
		try {
			this.socket.close();
		} catch (IOException e) {
			Log.e("BluetoothChatService", "close() of connect socket failed",
					e);
		}
	}

	public final void write(byte[] data) {
		try {
			Log.i("BluetoothChatService", "Write Buffer Data "
					+ DataTypeConverter.byteArrayToHexString(data));
			// An IOException from the stream is logged and swallowed, so the caller is not told
			// the write failed.
			if (data != null)
				this.outputStream.write(data);
		} catch (IOException e) {
			Log.e("BluetoothChatService", "temp sockets not created",
					e);
		}
	}

	public final void run() {
		Log.i("BluetoothChatService", "BEGIN mConnectedThread");
		// 150000 is only the starting capacity of the Apache ByteArrayBuffer, which grows as bytes
		// are appended.
		BluetoothServiceStart.buffer = new ByteArrayBuffer(150000);
		try {
			while(true){
				// Only bytes already buffered are read, and a new packet's first bytes only once its
				// three header bytes are there. Otherwise the array is empty and the loop polls again
				// without blocking.
				this.readBuffer = new byte[this.service.packetInProgress || this.inputStream.available() > 2 ? this.inputStream.available() : 0];
				this.inputStream.read(this.readBuffer);
				if (this.readBuffer.length > 0) {
					Log.v("BluetoothChatService", "Recive Data :"
							+ DataTypeConverter.byteArrayToHexString(this.readBuffer));
					if (!this.service.packetInProgress) {
						// readBuffer[1] goes to index 1 and readBuffer[2] to index 0. Because
						// bytesToInt weights index 0 lowest, byte 1 of the packet is read as the
						// high byte of the length.
						BluetoothServiceStart.HEADER_BYTES[1] = this.readBuffer[1];
						BluetoothServiceStart.HEADER_BYTES[0] = this.readBuffer[2];
						this.totalLength = bytesToInt(BluetoothServiceStart.HEADER_BYTES);
						Log.i("BluetoothChatService", "Total Length :" + this.totalLength);
						BluetoothServiceStart.buffer.append(this.readBuffer, 0, this.readBuffer.length);
						this.service.packetInProgress = true;
					} else {
						BluetoothServiceStart.buffer.append(this.readBuffer, 0, this.readBuffer.length);
					}
					// The packet is complete when the buffer holds the declared length plus 7 bytes
					// of address, length and CRC. For example, a 39-byte buffer matches a declared 32.
					if (this.totalLength != BluetoothServiceStart.buffer.length() - 7)
						continue;
					// The static listener is registered again before every parse, so each
					// completed packet goes to whichever listener is set at that moment.
					System.out.println("iPaypadListener"
							+ BluetoothServiceStart.iPaypadListener);
					this.service.deviceResponse
							.registerCallbackResponse(BluetoothServiceStart.iPaypadListener);
					this.service.deviceResponse.parseResponse(BluetoothServiceStart.buffer);
					// A new buffer and a cleared flag make the next chunk be read as the header of
					// a new packet.
					BluetoothServiceStart.buffer = new ByteArrayBuffer(150000);
					this.service.packetInProgress = false;
				}
			}
		} catch (IOException e) {
			Log.e("BluetoothChatService", "disconnected", e);
			// The loop has already been left here, so this thread ends. The service is then
			// started again with its own adapter.
			this.service.connectionLost();
			this.service.start(this.service.bluetoothAdapter);
		}
	}

}
