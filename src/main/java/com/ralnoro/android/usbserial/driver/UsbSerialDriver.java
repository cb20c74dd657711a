/*
 * Declares the two accessors a USB serial driver provides: its device and its ports.
 */
package com.ralnoro.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public abstract interface UsbSerialDriver
{
  public abstract UsbDevice getDevice();
  
  public abstract List getPorts();
}
