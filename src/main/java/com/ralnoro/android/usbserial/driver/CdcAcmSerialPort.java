/*
 * Drives a CDC-ACM device through Android's USB host API. open claims every interface, takes the
 * bulk IN and OUT endpoints and prepares one UsbRequest for reads. setParameters sends the 7-byte
 * line coding on the control endpoint and then records it in the shared driver. read queues that
 * request and waits for it; write is a plain bulk transfer.
 */
package com.ralnoro.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A USB CDC-ACM port: the line coding goes over the control endpoint, the data over the bulk IN
 * and OUT endpoints.
 */
public class CdcAcmSerialPort extends CommonUsbSerialPort
{
	/**
	 * USB_TYPE_CLASS is 0x20, so this is 0x21: a host-to-device class request addressed to an
	 * interface.
	 */
	private static final int USB_RT_ACM = UsbConstants.USB_TYPE_CLASS | 0x01;
	private static final int SET_LINE_CODING = 0x20;

	private final CdcAcmSerialDriver driver;
	private UsbEndpoint readEndpoint;
	private UsbEndpoint writeEndpoint;
	private UsbRequest readRequest;

	public CdcAcmSerialPort(CdcAcmSerialDriver driver, UsbDevice device, int portNumber)
	{
		super(device, portNumber);
		this.driver = driver;
	}

	@Override
	public UsbSerialDriver getDriver()
	{
		return driver;
	}

	@Override
	public void open(UsbDeviceConnection connection) throws IOException
	{
		// The inherited connection field doubles as the open flag: non-null means open.
		if (this.connection != null)
			throw new IOException("Already open");
		// Every interface is claimed; the data interface brings the two bulk endpoints.
		for (int i = 0; i < device.getInterfaceCount(); i++)
		{
			UsbInterface usbInterface = device.getInterface(i);
			if (!connection.claimInterface(usbInterface, true))
				throw new IOException("Could not claim interface " + i);
			for (int j = 0; j < usbInterface.getEndpointCount(); j++)
			{
				UsbEndpoint endpoint = usbInterface.getEndpoint(j);
				if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
					continue;
				// If one direction has several bulk endpoints, the last one found wins.
				if (endpoint.getDirection() == UsbConstants.USB_DIR_IN)
					readEndpoint = endpoint;
				else
					writeEndpoint = endpoint;
			}
		}
		if (readEndpoint == null || writeEndpoint == null)
			throw new IOException("No bulk endpoints");
		readRequest = new UsbRequest();
		readRequest.initialize(connection, readEndpoint);
		// connection is set only after both endpoints are found, so an open that throws leaves the
		// port marked closed.
		this.connection = connection;
	}

	@Override
	public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException
	{
		// stopBits 1 maps to 0, 3 (1.5 bits) to 1 and 2 to 2; any other value is sent as 0.
		byte stopBitsByte = (byte) (stopBits == 3 ? 1 : stopBits == 2 ? 2 : 0);
		// The baud rate goes little-endian, for example 9600 = 0x2580 becomes 80 25 00 00,
		// followed by the stop-bits, parity and data-bits bytes.
		byte[] lineCoding = { (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
				stopBitsByte, (byte) parity, (byte) dataBits };
		// wIndex 0 addresses interface 0. A negative return, including after the 5000 ms timeout,
		// means the device did not take the coding.
		if (connection.controlTransfer(USB_RT_ACM, SET_LINE_CODING, 0, 0, lineCoding, lineCoding.length, 5000) < 0)
			throw new IOException("Setting the line coding failed");
		// The driver's fields change only after the device accepted the coding.
		driver.baudRate = baudRate;
		driver.dataBits = (byte) dataBits;
		driver.stopBits = stopBitsByte;
		driver.parity = (byte) parity;
	}

	@Override
	public int read(byte[] dest, int timeoutMillis) throws IOException
	{
		// The returned count is the buffer's position, which the completed request moves past the
		// bytes received.
		ByteBuffer buffer = ByteBuffer.wrap(dest);
		synchronized (readLock)
		{
			// requestWait blocks until some queued request completes, with timeoutMillis playing
			// no part. Only this one request is queued here, so a non-null result is taken as this
			// read.
			if (!readRequest.queue(buffer, dest.length) || connection.requestWait() == null)
				throw new IOException("Read failed");
		}
		return buffer.position();
	}

	@Override
	public int write(byte[] src, int timeoutMillis) throws IOException
	{
		synchronized (writeLock)
		{
			// The return can be below src.length; a negative value, which includes a timeout, is
			// turned into an IOException.
			int written = connection.bulkTransfer(writeEndpoint, src, src.length, timeoutMillis);
			if (written < 0)
				throw new IOException("Write failed");
			return written;
		}
	}

	@Override
	public void close() throws IOException
	{
		if (connection == null)
			throw new IOException("Already closed");
		// The request is closed before its connection, then connection is cleared so the port
		// counts as closed again.
		readRequest.close();
		connection.close();
		connection = null;
	}
}
