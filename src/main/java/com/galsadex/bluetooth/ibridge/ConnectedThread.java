/*
 * Runs one thread per open Bluetooth socket: the constructor takes the socket's streams, run()
 * loops on blocking reads and hands each chunk to the shared receiver list, and write() sends
 * bytes on the caller's thread. ConnectionManager owns the receiver list and adds or removes
 * entries while holding its monitor, so run() copies it under that same monitor. A read failure
 * ends the loop: the device is marked disconnected, message 2 goes to the handler and the socket
 * is closed. cancel() closes the socket from outside, which makes the pending read fail and follow
 * that same path.
 */
package com.galsadex.bluetooth.ibridge;

import android.bluetooth.BluetoothSocket;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * This thread runs during a connection with a remote device. It handles all
 * incoming and outgoing transmissions.
 */
final class ConnectedThread extends Thread {
    private final BluetoothSocket socket;
    private final OutputStream outputStream;
    private final InputStream inputStream;
    private final BluetoothIBridgeDevice device;
    private final ConnectionHandler handler;
    private ArrayList receivers;

    public ConnectedThread(BluetoothSocket socket,
            BluetoothIBridgeDevice device, ConnectionHandler handler,
            ArrayList receivers) {
        Log.d("IBridgeConnectedThread",
                "create ConnectedThread: " + device.getDeviceName());
        this.socket = socket;
        // A failure here is only logged, so one or both stream fields may end up null.
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        this.device = device;
        this.handler = handler;
        this.receivers = receivers;

        // Get the BluetoothSocket input and output streams
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            Log.e("IBridgeConnectedThread", "temp sockets not created", e);
        }

        inputStream = tmpIn;
        outputStream = tmpOut;
    }

    /**
     * Closes input, then output, then the socket, each in its own try, so an IOException on one
     * step does not skip the rest; a null socket is ignored.
     */
    private static void closeSocket(BluetoothSocket socket) {
        if (socket != null) {
            try {
                InputStream in = socket.getInputStream();
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                OutputStream out = socket.getOutputStream();
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void cancel() {
        ConnectedThread.closeSocket(this.socket);
    }

    /**
     * Writes the first count bytes of data and flushes them; an IOException is logged and
     * swallowed, so the caller gets no failure signal and a broken link is reported through run()
     * instead.
     */
    public void write(byte[] data, int count) {
        try {
            BluetoothIBridgeAdapter.log("write data in Connections's ConnectionThread:" + count);
            outputStream.write(data, 0, count);
            outputStream.flush();
        } catch (IOException e) {
            Log.e("IBridgeConnectedThread", "Exception during write", e);
        }
    }

    public BluetoothIBridgeDevice getDevice() {
        return this.device;
    }

    /**
     * Two threads count as equal when their devices are equal, whatever their sockets.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null) {
            if (o instanceof ConnectedThread)
                result = ((ConnectedThread) o).device.equals(this.device);
        }
        return result;
    }

    public void run() {
        Log.i("IBridgeConnectedThread", "BEGIN mConnectedThread");
        // One 1024-byte array is reused for every read and device.buffer points at it, so the next
        // read overwrites it and receivers must copy any bytes they keep.
        byte[] buffer = new byte[1024];
        int bytes;

        // Keep listening to the InputStream while connected
        while (true) {
            try {
                bytes = inputStream.read(buffer);
                this.device.buffer = buffer;
                this.device.length = bytes;
                if (receivers != null) {
                    ArrayList list;
                    synchronized (receivers) {
                        // Copying under the lock lets receivers be added or removed during
                        // dispatch without disturbing this loop, and the callbacks run without
                        // holding the lock.
                        list = (ArrayList) receivers.clone();
                    }
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        BluetoothIBridgeAdapter.DataReceiver receiver = (BluetoothIBridgeAdapter.DataReceiver) list.get(i);
                        if (this.device.isConnected()) {
                            receiver.onDataReceived(this.device, this.device.buffer, this.device.length);
                        }
                    }
                }
            } catch (IOException e) {
                Log.e("IBridgeConnectedThread", "disconnected", e);
                // Message code 2 carries the device as obj and signals the disconnect;
                // ConnectionManager sends code 1 on connect.
                Message message = handler.obtainMessage(2);
                message.obj = this.device;
                if (this.device != null) {
                    this.device.setConnected(false);
                }
                handler.sendMessage(message);
                ConnectedThread.closeSocket(socket);
                break;
            }
        }
    }
}
