package com.ralnoro.mpos.android.utils;

import com.ralnoro.android.usbserial.driver.UsbSerialPort;

/**
 * Connection state shared by the SDK. usb_bt is true while frames go over Bluetooth, false once a
 * USB port is open.
 */
public class Utilities {
    public static boolean usb_bt = true;
    public static boolean UsborBtConnected;
    public static boolean mPermission;
    /** True ends BluetoothService's receive loop. */
    public static boolean stopListening;
    public static UsbSerialPort dPort;
}
