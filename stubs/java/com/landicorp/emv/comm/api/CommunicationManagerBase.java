/*
 * Stand-in for the Landi reader communication SDK (not the maker's code). The reader is a device
 * that can't be had here, so this plays it plainly: opening succeeds, a search reports the readers
 * added with addDevice, and each exchangeData is answered through onReceive with the next answer
 * queued with queueAnswer (data and status word, as hex), after the progress codes queued before
 * it, or through onTimeout when none is queued. Every command sent is kept in sentCommands.
 */
package com.landicorp.emv.comm.api;

import android.content.Context;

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

    public static void searchDevices(DeviceSearchListener listener, boolean bluetooth, boolean audioJack,
                                     long timeoutMillis, Context context) {
        for (DeviceInfo device : new ArrayList<DeviceInfo>(devices)) {
            listener.discoverOneDevice(device);
        }
        listener.discoverComplete();
    }

    public static void addDevice(DeviceInfo device) {
        devices.add(device);
    }

    public static synchronized void queueAnswer(String hex) {
        replies.add(hex);
    }

    public static synchronized void queueProgress(String hex) {
        replies.add("progress:" + hex);
    }

    public static synchronized void reset() {
        devices.clear();
        replies.clear();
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
        String answer;
        List<String> progress = new ArrayList<String>();
        synchronized (CommunicationManagerBase.class) {
            sentCommands.add(hex.toString());
            while (replies.peek() != null && replies.peek().startsWith("progress:")) {
                progress.add(replies.poll().substring("progress:".length()));
            }
            answer = replies.poll();
        }
        callback.onSendOK();
        for (String code : progress) {
            callback.onProgress(toBytes(code));
        }
        if (answer == null) {
            callback.onTimeout();
        } else {
            callback.onReceive(toBytes(answer));
        }
        return 0;
    }

    private static byte[] toBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
