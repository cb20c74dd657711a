package com.galsadex.bluetooth.ibridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * This thread listens for incoming connections and hands every accepted socket
 * to the listener's callback. It runs until accept() fails (for example after
 * the server socket has been closed).
 */
final class AcceptThread extends Thread {
    // The local server socket
    private final BluetoothServerSocket serverSocket;
    private ConnectionListener listener;
    private volatile boolean running = true;

    public AcceptThread(ConnectionListener listener) {
        super();
        this.listener = listener;
        BluetoothServerSocket tmp = null;

        // Create a new listening server socket
        try {
            // Secure RFCOMM is used when asked for, or below API level GINGERBREAD_MR1, where the
            // insecure listen call does not exist yet.
            if (listener.secure || (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1)) {
                tmp = listener.adapter.listenUsingRfcommWithServiceRecord("IVT-IBridge", BluetoothIBridgeDevice.SERVICE_UUID);
                BluetoothIBridgeAdapter.log("SecureRfcomm+++++++" + tmp);
            } else {
                tmp = listenInsecure("IVT-IBridge", BluetoothIBridgeDevice.SERVICE_UUID);
                BluetoothIBridgeAdapter.log("InsecureRfcomm+++++++" + tmp);
            }
        } catch (IOException e) {
            Log.e("ConnectionListener", "Connection listen() failed", e);
        }

        // Stays null if listening failed; run() then returns at once and accepts nothing.
        serverSocket = tmp;
    }

    // Calls listenUsingInsecureRfcommWithServiceRecord through reflection; returns null if it cannot be invoked.
    private BluetoothServerSocket listenInsecure(String name, UUID uuid) {

        BluetoothServerSocket result = null;
        try {
            // The method is looked up at run time. If it is missing or fails, the error is printed
            // and null is returned, so the thread will not listen.
            Method listenMethod = BluetoothAdapter.class.getMethod("listenUsingInsecureRfcommWithServiceRecord",
                    new Class[]{String.class, UUID.class});
            result = (BluetoothServerSocket) listenMethod.invoke(this.listener.adapter,
                    new Object[]{name, uuid});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Closing the server socket makes the blocked accept() in run() throw, which is what ends the
     * thread.
     */
    public void closeServer() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            Log.e("ConnectionListener", "close() of server failed", e);
        }
    }

    public void run() {
        setName("AcceptThread");
        BluetoothSocket socket = null;

        // Listen to the server socket while running
        while (running) {
            try {
                if (serverSocket == null) {
                    break;
                }
                // This is a blocking call and will only return on a
                // successful connection or an exception
                socket = serverSocket.accept();
            } catch (IOException e) {
                Log.e("ConnectionListener", "accept() failed", e);
                // Any accept failure ends the loop for good. A new AcceptThread is needed to
                // listen again.
                break;
            }

            // If a connection was accepted
            if (socket != null) {
                if (listener.callback != null) {
                    // The callback runs on this thread and takes over the socket. No further
                    // connection is accepted until it returns.
                    listener.callback.onConnectionEstablished(socket);
                }
            }
        }
    }
}
