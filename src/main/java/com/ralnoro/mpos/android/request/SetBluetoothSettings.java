/*
 * Carries a single bluetoothName string, stored as given with no length or character check, and
 * null until set.
 */
package com.ralnoro.mpos.android.request;

import com.ralnoro.mpos.android.contract.IRequest;

public class SetBluetoothSettings implements IRequest{
	private String bluetoothName;

	public String getBluetoothName() {
		return bluetoothName;
	}

	public void setBluetoothName(String bluetoothName) {
		this.bluetoothName = bluetoothName;
	}
}
