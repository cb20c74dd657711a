/*
 * Holds the live ConnectedThread instances and finds them by device, with each list access made
 * under one private lock object.
 */
package com.galsadex.bluetooth.ibridge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ConnectionRegistry {
    private List threads = new ArrayList();
    private byte[] lock = new byte[0];
    ConnectionRegistry(ConnectionManager manager) {
    }
	
	/**
	 * Returns the first thread whose device equals the given one, or null; device must be non-null
	 * because equals is called on it.
	 */
	ConnectedThread findThread(BluetoothIBridgeDevice device) {
		ConnectedThread thread = null;
		synchronized (lock) {
			for (Iterator it = threads.iterator(); it.hasNext();) {
				ConnectedThread temp = (ConnectedThread) it.next();
				if (device.equals(temp.getDevice())) {
					thread = temp;
					break;
				}
			}
		}
		return thread;
	}
	
	
	
	public void clearThreads() {
		synchronized (lock) {
			threads.clear();
		}
	}

	public void write(BluetoothIBridgeDevice device, byte[] data, int count) {
		BluetoothIBridgeAdapter.log("write data in Connections:" + count);
		// A call with a null device or data, or a count of zero or less, is dropped, as is a write
		// to a device with no registered thread.
		if (device != null && data != null && count > 0) {
			ConnectedThread mConnectedThread = findThread(device);
			if (mConnectedThread != null) {
				mConnectedThread.write(data, count);
			}
		}
	}


	/**
	 * Replaces an older entry for the same device: that entry is removed from the list, though not
	 * cancelled, before the new one is added.
	 */
	public void addThread(ConnectedThread thread) {
		ConnectedThread temp = findThread(thread.getDevice());
		if (temp != null) {
			synchronized (lock) {
				threads.remove(temp);
			}
		}
		synchronized (lock) {
			threads.add(thread);
		}
	}

	public void stopAll() {
		synchronized (lock) {
			for (Iterator it = threads.iterator(); it.hasNext();) {
				ConnectedThread temp = (ConnectedThread) it.next();
				if (temp != null) {
					temp.cancel();
				}
			}
			threads.clear();
		}
	}
}
