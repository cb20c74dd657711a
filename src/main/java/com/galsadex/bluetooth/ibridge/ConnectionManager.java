/*
 * Ties accepted sockets to ConnectedThread instances: connectedDevice() marks the device
 * connected, starts a reader thread, registers it in the ConnectionRegistry and posts message 1 to
 * the handler. Writes, releases and shutdown are routed through the registry by device. The
 * receivers list is passed by reference to every thread, so a receiver added later also gets data
 * from connections already open.
 */
package com.galsadex.bluetooth.ibridge;

import android.bluetooth.BluetoothSocket;
import android.os.Message;

import java.util.ArrayList;

/**
 * Keeps the connected threads and the data receivers and reports connection
 * events to the handler.
 */
final class ConnectionManager {
    private ConnectionHandler handler;
    private final ArrayList receivers = new ArrayList();
    private ConnectionRegistry connections;
    public ConnectionManager(ConnectionHandler handler) {
        super();
        this.handler = handler;
        this.connections = new ConnectionRegistry(this);
        this.connections.clearThreads();
    }


    final void cancelAll() {
        connections.stopAll();
    }

    /**
     * The device is marked connected before the thread starts because run() delivers data only
     * while isConnected() is true.
     */
    final void connectedDevice(BluetoothSocket socket, BluetoothIBridgeDevice device) {
        if (device != null) {
            device.setConnected(true);
        }
        BluetoothIBridgeAdapter.log("connected:" + device);
        ConnectedThread thread = new ConnectedThread(socket, device,
                handler, this.receivers);
        thread.start();
        connections.addThread(thread);
        Message message = handler.obtainMessage(1);
        message.obj = device;
        handler.sendMessage(message);
        BluetoothIBridgeAdapter.log("connected, after send message.");
    }


    /**
     * Guarded by the list's own monitor, the same one ConnectedThread locks while copying it;
     * adding a receiver already present does nothing.
     */
    final void addReceiver(BluetoothIBridgeAdapter.DataReceiver receiver) {
        synchronized (this.receivers) {
            if (!this.receivers.contains(receiver)) {
                this.receivers.add(receiver);
            }
        }
    }

    /**
     * cancel() only closes the socket; the thread stays in the registry until a new thread for the
     * same device replaces it or stopAll() clears it.
     */
    final void releaseConnection(BluetoothIBridgeDevice device) {
        ConnectedThread thread = connections.findThread(device);
        BluetoothIBridgeAdapter.log("try to release connection:" + thread);
        if (thread == null) {
            BluetoothIBridgeAdapter.log("The device[" + device + "] may has been closed.");
        } else {
            thread.cancel();
        }
    }

    final void write(BluetoothIBridgeDevice device, byte[] data, int count) {
        connections.write(device, data, count);
    }

    final void removeReceiver(BluetoothIBridgeAdapter.DataReceiver receiver) {
        synchronized (receivers) {
            receivers.remove(receiver);
        }
    }

}
