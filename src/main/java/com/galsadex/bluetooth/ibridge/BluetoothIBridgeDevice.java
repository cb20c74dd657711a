/*
 * Wraps one BluetoothDevice with a connected flag and a buffer and length for the last data read.
 * Equality and hash come from the wrapped device, so two wrappers of the same device act as one
 * key in sets and maps.
 */
package com.galsadex.bluetooth.ibridge;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**
 * A remote device on an iBridge connection, with the last data read from it.
 */
final class BluetoothIBridgeDevice {
    /**
     * The well-known Serial Port Profile UUID.
     */
    static final UUID SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private boolean connected;
    byte[] buffer;
    int length;

    BluetoothIBridgeDevice(BluetoothDevice device) {
        this.device = device;
    }

    String getDeviceName() {
        return device.getName();
    }

    boolean isConnected() {
        return connected;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BluetoothIBridgeDevice && ((BluetoothIBridgeDevice) o).device.equals(device);
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }

    @Override
    public String toString() {
        // getName() can return null, which prints as "null" before the address.
        return getDeviceName() + "(" + device.getAddress() + ")";
    }
}
