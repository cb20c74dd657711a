/*
 * Stand-in for the Landi reader communication SDK (not the maker's code). The reader is a device
 * that can't be had here, so this plays it plainly: opening succeeds, a search reports the readers
 * added with addDevice, and each exchangeData is answered through onReceive with the next answer
 * queued with queueAnswer (data and status word, as hex), after the progress codes queued before
 * it; an answer queued while a command waits answers that command. A command that gets no answer
 * within its timeout gets onTimeout. Like the device, it calls back on the main thread after the
 * call returns. Every command sent is kept in sentCommands.
 */
package com.landicorp.emv.comm.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public abstract class CommunicationManagerBase {

    public enum DeviceCommunicationChannel {
        AUDIOJACK,
        BLUETOOTH
    }

    public interface DeviceSearchListener {
        void discoverOneDevice(DeviceInfo deviceInfo);

        void discoverComplete();
    }

    private static final Map<DeviceCommunicationChannel, CommunicationManagerBase> instances =
            new EnumMap<DeviceCommunicationChannel, CommunicationManagerBase>(DeviceCommunicationChannel.class);
    private static final List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
    /** Each entry is an answer, or a progress code (marked by a leading "progress:"). */
    private static final Deque<String> replies = new ArrayDeque<String>();
    public static final List<String> sentCommands = new ArrayList<String>();

    private static Handler handler;
    private static CommunicationCallBack waiting;
    private static Runnable timeout;

    private boolean connected;

    public static String getLibVersion() {
        return "stand-in";
    }

    public static synchronized CommunicationManagerBase getInstance(DeviceCommunicationChannel channel, Context context) {
        if (channel == DeviceCommunicationChannel.AUDIOJACK) {
            return AudioJackManager.getInstance(context);
        }
        CommunicationManagerBase instance = instances.get(channel);
        if (instance == null) {
            instance = new CommunicationManagerBase() {
            };
            instances.put(channel, instance);
        }
        return instance;
    }

    public static void searchDevices(final DeviceSearchListener listener, boolean bluetooth, boolean audioJack,
                                     long timeoutMillis, Context context) {
        final List<DeviceInfo> found = new ArrayList<DeviceInfo>(devices);
        handler().post(new Runnable() {
            public void run() {
                for (DeviceInfo device : found) {
                    listener.discoverOneDevice(device);
                }
                listener.discoverComplete();
            }
        });
    }

    private static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void addDevice(DeviceInfo device) {
        devices.add(device);
    }

    public static synchronized void queueAnswer(String hex) {
        replies.add(hex);
        deliver();
    }

    public static synchronized void queueProgress(String hex) {
        replies.add("progress:" + hex);
    }

    public static synchronized void reset() {
        devices.clear();
        replies.clear();
        waiting = null;
        sentCommands.clear();
        for (CommunicationManagerBase instance : instances.values()) {
            instance.connected = false;
        }
    }

    public int openDevice(String identifier, CommunicationCallBack callback) {
        connected = true;
        return 0;
    }

    public boolean isConnected() {
        return connected;
    }

    public void closeDevice() {
        connected = false;
    }

    public int exchangeData(List data, int timeoutMillis, CommunicationCallBack callback) {
        StringBuilder hex = new StringBuilder();
        for (Object b : data) {
            hex.append(String.format("%02X", (Byte) b));
        }
        synchronized (CommunicationManagerBase.class) {
            sentCommands.add(hex.toString());
            waiting = callback;
            final CommunicationCallBack expired = callback;
            timeout = new Runnable() {
                public void run() {
                    synchronized (CommunicationManagerBase.class) {
                        if (waiting != expired) {
                            return;
                        }
                        waiting = null;
                    }
                    expired.onTimeout();
                }
            };
            handler().postDelayed(timeout, timeoutMillis);
            deliver();
        }
        return 0;
    }

    /** Hands the waiting command its queued progress codes and answer, if it has one. */
    private static synchronized void deliver() {
        final CommunicationCallBack callback = waiting;
        if (callback == null) {
            return;
        }
        final List<String> progress = new ArrayList<String>();
        while (replies.peek() != null && replies.peek().startsWith("progress:")) {
            progress.add(replies.poll().substring("progress:".length()));
        }
        final String answer = replies.poll();
        if (answer != null) {
            waiting = null;
            handler().removeCallbacks(timeout);
        }
        handler().post(new Runnable() {
            public void run() {
                for (String code : progress) {
                    callback.onProgress(toBytes(code));
                }
                if (answer != null) {
                    callback.onReceive(toBytes(answer));
                }
            }
        });
    }

    private static byte[] toBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
