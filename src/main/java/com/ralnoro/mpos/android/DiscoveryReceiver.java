/*
 * Handles Bluetooth discovery broadcasts. Each found device whose name contains "KT" is put into
 * DeviceDiscovery.dongleMap as Device.JP. When discovery ends, the receiver sets
 * DeviceDiscovery.discoveryComplete, unregisters itself and tells the device handler.
 */
package com.ralnoro.mpos.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DiscoveryReceiver extends BroadcastReceiver {
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String name = device.getName();
			// Devices that report no name are skipped, and the substring match is case-sensitive.
			if (name != null && name.contains("KT"))
				DeviceDiscovery.dongleMap.put(device, Device.JP);
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
				.equals(action)) {
			if (!DeviceDiscovery.dongleMap.isEmpty())
				System.out.println("dongleMap");
			DeviceDiscovery.discoveryComplete = true;
			// Android requires unregistering through the same context that registered the
			// receiver, so DeviceDiscovery.context must be that context.
			DeviceDiscovery.context.unregisterReceiver(DeviceDiscovery.discoveryReceiver);
			DeviceDiscovery.deviceHandler.discoveryComplete();
		}
	}
}
