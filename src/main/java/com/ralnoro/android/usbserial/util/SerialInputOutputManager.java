package com.ralnoro.android.usbserial.util;

import android.util.Log;

import com.ralnoro.android.usbserial.driver.UsbSerialPort;
import com.ralnoro.mpos.android.paypad.DeviceResponse;

import java.io.IOException;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Writes what writeAsync gets to the port, and reads frame after frame until the port fails,
 * handing each whole frame to DeviceResponse, as BluetoothService does for Bluetooth. One manager
 * serves one port.
 */
public class SerialInputOutputManager implements Runnable
{
	private static final String TAG = SerialInputOutputManager.class.getSimpleName();
	private static final int TIMEOUT_MILLIS = 5000;

	private final UsbSerialPort port;
	private ServiceState state = ServiceState.STOPPED;

	public SerialInputOutputManager(UsbSerialPort port)
	{
		this.port = port;
	}

	public UsbSerialPort getPort()
	{
		return port;
	}

	public void writeAsync(byte[] data)
	{
		try
		{
			port.write(data, TIMEOUT_MILLIS);
		}
		catch (IOException e)
		{
			Log.w(TAG, "Write failed: " + e.getMessage(), e);
		}
	}

	@Override
	public void run()
	{
		state = ServiceState.RUNNING;
		try
		{
			while (true)
			{
				// A frame is its address and 2-byte length, then that many bytes and the 4-byte CRC.
				ByteArrayBuffer frame = new ByteArrayBuffer(1024);
				readFully(frame, 3);
				readFully(frame, (((frame.byteAt(1) & 0xFF) << 8) | (frame.byteAt(2) & 0xFF)) + 4);
				DeviceResponse.getInstance().parseResponse(frame);
			}
		}
		catch (IOException e)
		{
			Log.w(TAG, "Run ending due to exception: " + e.getMessage(), e);
		}
		state = ServiceState.STOPPED;
	}

	private void readFully(ByteArrayBuffer frame, int count) throws IOException
	{
		byte[] in = new byte[count];
		int read = 0;
		while (read < count)
		{
			byte[] chunk = new byte[count - read];
			int n = port.read(chunk, TIMEOUT_MILLIS);
			System.arraycopy(chunk, 0, in, read, n);
			read += n;
		}
		frame.append(in, 0, count);
	}
}
