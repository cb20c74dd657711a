/*
 * Stores a device status string converted by DataTypeConverter.hexStringToString. The field is
 * static, so each construction overwrites the value that every instance returns.
 */
package com.ralnoro.mpos.android.request;

import com.ralnoro.mpos.android.contract.IRequest;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

public class DevPowerManagement implements IRequest {
	/**
	 * Reads "0" until the first instance is created.
	 */
	public static String devStatus = "0";

	public DevPowerManagement( String data) {
		System.out.println("Data : "+data);
		this.devStatus = DataTypeConverter.hexStringToString(data);

	}
	public String getDeviceStatus() {
		return devStatus;
	}
}
