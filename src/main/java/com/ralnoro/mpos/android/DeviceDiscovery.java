package com.ralnoro.mpos.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.ralnoro.mpos.android.contract.IDeviceHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A utility class to perform device discovery
 */
public class DeviceDiscovery {
    /**
     * Raw map from BluetoothDevice to Device, recreated on each discovery.
     */
    protected static Map dongleMap;
    protected static boolean discoveryComplete;
    static Context context;
    static IDeviceHandler deviceHandler;
    static final BroadcastReceiver discoveryReceiver = new DiscoveryReceiver();
    private static BluetoothAdapter bluetoothAdapter;
    private static boolean dongleFound;

    public static void destroy() {

    }

    /**
     * @param context
     * @param deviceHandler
     * @brief To start discovery to find the MPOS Devices in the surrounding
     */
    public static void startDongleDiscovery(Context context,
                                            IDeviceHandler deviceHandler) {

        DeviceDiscovery.deviceHandler = deviceHandler;
        DeviceDiscovery.context = context;
        discoveryComplete = false;
        dongleFound = false;
        dongleMap = new HashMap();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // keep enabling Bluetooth until the adapter reports it is on, for five seconds at most
        for (int wait = 0; !bluetoothAdapter.isEnabled() && wait < 50; wait++) {
            bluetoothAdapter.enable();
            SystemClock.sleep(100);
        }
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        // The first bonded device whose name starts with "KT" counts as the dongle.
        if (pairedDevices.size() > 0) {
            // Check the paired devices for an MPOS dongle name
            for (BluetoothDevice device : pairedDevices) {
                if (device != null && device.getName() != null) {
                    if (device.getName().startsWith("KT")) {
                        dongleFound = true;
                        dongleMap.put(device, Device.JP);
                        break;
                    }

                }
            }
            // This is called whenever any bonded device exists, even when none matched, and a scan
            // may still follow.
            DeviceDiscovery.deviceHandler.discoveryComplete();
            bluetoothAdapter = null;
        }
        // A bonded dongle found above makes this call skip scanning.
        if (!dongleFound) {
            if (bluetoothAdapter == null) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            DeviceDiscovery.context.registerReceiver(discoveryReceiver,
                    new IntentFilter(BluetoothDevice.ACTION_FOUND));
            DeviceDiscovery.context.registerReceiver(discoveryReceiver,
                    new IntentFilter(
                            BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            // Any running scan is cancelled so that startDiscovery begins a fresh one.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            bluetoothAdapter.startDiscovery();
        }
    }

}
