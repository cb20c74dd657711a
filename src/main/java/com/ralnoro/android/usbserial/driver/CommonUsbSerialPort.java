/*
 * Base state shared by serial port implementations: the device, a port number, a connection that
 * starts null, two 32768-byte buffers, and separate lock objects for reads and writes so the two
 * directions can be serialized independently.
 */
package com.ralnoro.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

abstract class CommonUsbSerialPort implements UsbSerialPort
{
	protected final UsbDevice device;
	private int portNumber;
	/**
	 * Starts null, so a subclass must assign it before getSerial() is called, since that method
	 * dereferences it.
	 */
	protected UsbDeviceConnection connection;
	protected byte[] readBuffer;
  	protected byte[] writeBuffer;
  	protected final Object readLock;
  	protected final Object writeLock;

	public CommonUsbSerialPort(UsbDevice device, int portNumber)
	{
		this.connection = null;
	    this.readLock = new Object();
	    this.writeLock = new Object();
	    this.device = device;
	    this.portNumber = portNumber;
	    this.readBuffer = new byte[32768];
	    this.writeBuffer = new byte[32768];
	}

	@Override
	public int getPortNumber()
	{
		return portNumber;
	}

	@Override
	public String getSerial()
	{
		return connection.getSerial();
	}

	@Override
	public boolean purgeHwBuffers(boolean flushReadBuffers, boolean flushWriteBuffers)
	{
		// Returns true only when neither purge is requested, e.g. (false, false) gives true and
		// (true, false) gives false, since no hardware purge is performed here.
		return (!flushReadBuffers) && (!flushWriteBuffers);
	}
	  
	  public String toString()
	  {
	    return String.format("<%s device_name=%s device_id=%s port_number=%s>", new Object[] { getClass().getSimpleName(), this.device.getDeviceName(), Integer.valueOf(this.device.getDeviceId()), Integer.valueOf(this.portNumber) });
	  }


}
