package com.ralnoro.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * One serial port of a USB device.
 */
public interface UsbSerialPort
{
  public UsbSerialDriver getDriver();

  public int getPortNumber();

  public String getSerial();

  public void open(UsbDeviceConnection connection) throws IOException;

  /**
   * stopBits is 1, 2 or 3 (for 1.5); parity 0 none, 1 odd, 2 even, 3 mark, 4 space.
   */
  public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

  /** Blocks until data comes and returns the number of bytes read into dest. */
  public int read(byte[] dest, int timeoutMillis) throws IOException;

  public int write(byte[] src, int timeoutMillis) throws IOException;

  public boolean purgeHwBuffers(boolean flushReadBuffers, boolean flushWriteBuffers);

  public void close() throws IOException;
}
