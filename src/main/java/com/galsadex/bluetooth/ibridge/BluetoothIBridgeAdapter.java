package com.galsadex.bluetooth.ibridge;

import android.util.Log;

final class BluetoothIBridgeAdapter {

    /**
     * Receives the data read from a connected device.
     */
    interface DataReceiver {
        void onDataReceived(BluetoothIBridgeDevice device, byte[] data, int length);
    }

    static void log(String message) {
        Log.i("BluetoothIBridgeAdapter", message);
    }
}
