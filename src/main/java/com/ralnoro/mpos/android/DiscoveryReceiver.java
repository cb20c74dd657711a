package com.ralnoro.mpos.android;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DiscoveryReceiver extends BroadcastReceiver {
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("android.bluetooth.device.action.FOUND".equals(action)) {
			BluetoothDevice localBluetoothDevice = (BluetoothDevice) intent
					.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
			String name = localBluetoothDevice.getName();
			// Only devices whose name contains "KT" are recorded; devices with no name are
			// skipped.
			if (name != null && name.contains("KT"))
				DeviceDiscovery.dongleMap.put(localBluetoothDevice, Device.JP);
			return;
		} else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED"
				.equals(action)) {
			if (!DeviceDiscovery.dongleMap.isEmpty())
				System.out.println("dongleMap");
			// Completion is marked and the receiver unregistered before the listener is notified,
			// so the listener already sees discoveryComplete as true.
			DeviceDiscovery.discoveryComplete = true;
			DeviceDiscovery.context.unregisterReceiver(DeviceDiscovery.discoveryReceiver);
			DeviceDiscovery.deviceHandler.discoveryComplete();
		}
	}
}
