/*
 * Wraps one UsbDevice as a serial driver exposing a single CdcAcmSerialPort numbered 0, and
 * provides a static table mapping integer keys to integer arrays. The line settings are public
 * mutable fields that start with fixed defaults.
 */
package com.ralnoro.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CdcAcmSerialDriver implements UsbSerialDriver
{

	final String		tag	= CdcAcmSerialDriver.class.getSimpleName();

	private final UsbDevice device;
	private final UsbSerialPort port;

	/**
	 * 0x1c200 is 115200; the other defaults are stop bits 0, parity 0 and 8 data bits.
	 */
	public int baudRate = 0x1c200;
	public byte stopBits = 0x0;
	public byte parity = 0x0;
	public byte dataBits = 0x8;

	public CdcAcmSerialDriver(UsbDevice usbDevice)
	{
		device = usbDevice;
		port = new CdcAcmSerialPort(this, this.device, 0);
	}

	public static Map getSupportedDevices()
	{
		// A new LinkedHashMap is built on each call, so callers may change it without affecting
		// later calls, and keys come back in insertion order.
		Map supportedDevices = new LinkedHashMap();
		supportedDevices.put(Integer.valueOf(9025), new int[]
		{ 1, 67, 16, 66, 59, 68, 63, 68, 32822 });
		supportedDevices.put(Integer.valueOf(5824), new int[]
		{ 1155 });
		supportedDevices.put(Integer.valueOf(1003), new int[]
		{ 8260 });
		supportedDevices.put(Integer.valueOf(1250), new int[]
		{ 5137 });
		supportedDevices.put(Integer.valueOf(5538), new int[]
		{ 768 });
		supportedDevices.put(Integer.valueOf(7855), new int[]
		{ 4 });
		return supportedDevices;
	}

	public UsbDevice getDevice()
	{
		return device;
	}

	public List getPorts()
	{
		// The returned list is immutable and holds the one port created in the constructor.
		return Collections.singletonList(port);
	}

}
