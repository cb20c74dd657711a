/*
 * Sorts Bluetooth discovery results into DongleDiscovery's shared static maps and reports the end
 * of a scan to the wrapper. Devices whose name starts with "KT" are stored as raw BluetoothDevice
 * keys, and names containing "RP7" are wrapped in a Device; every other device is ignored.
 * Discovery is started again each time a scan finishes.
 */
package wrapper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.Device;

final class DiscoveryReceiver extends BroadcastReceiver{
	
	@Override
	public final void onReceive(Context context, Intent intent){
		String action = intent.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device != null && device.getName() != null) {
				System.out.println("Name :" + device.getName());
				if (device.getName().startsWith("KT")) {
					System.out.println("start search device");
					DongleDiscovery.bluetoothDeviceMap.put(device, Dongle.JP);
				} else if (device.getName() != null && device.getName().contains("RP7")) {
					// This variant of the RP7 is used for discovering.
					Device mDevice = new Device(DeviceType.RP750x, CommunicationType.Bluetooth, device.getName(),
					device.getAddress());
					DongleDiscovery.dongleMap.put(mDevice, Dongle.RI);
				}
			}
			
		}else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			// Completion is reported, and the receiver unregistered, only once at least one map
			// holds a device; an empty scan just runs again.
			if (!DongleDiscovery.bluetoothDeviceMap.isEmpty() || !DongleDiscovery.dongleMap.isEmpty()) {
				DongleDiscovery.context.unregisterReceiver(DongleDiscovery.DEVICEFOUND);
				DongleDiscovery.discoveryComplete = true;
				DongleDiscovery.commonWrapper.discoveryComplete();
			}
			if (DongleDiscovery.bluetoothAdapter.isDiscovering()){
				DongleDiscovery.bluetoothAdapter.cancelDiscovery();
			}
			// Discovery restarts after every finish, even after completion was reported.
			DongleDiscovery.bluetoothAdapter.startDiscovery();

			System.out.println("ACTION_FINI");
		}
		
	}
}
