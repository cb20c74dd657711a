package com.galsadex.bluetooth.ibridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

/**
 * What an AcceptThread listens with, and whom it hands each accepted socket.
 */
final class ConnectionListener {

    interface Callback {
        void onConnectionEstablished(BluetoothSocket socket);
    }

    boolean secure;
    BluetoothAdapter adapter;
    Callback callback;
}
