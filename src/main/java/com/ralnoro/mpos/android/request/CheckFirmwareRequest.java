/*
 * The constructor runs the input through DataTypeConverter.hexStringToString and splits the result
 * on pipes into update type, device type and version. The setters can overwrite any of these
 * afterwards.
 */
package com.ralnoro.mpos.android.request;

import com.ralnoro.mpos.android.contract.IRequest;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

public class CheckFirmwareRequest implements IRequest{
	private String updateType;
	private String deviceType;
	private String version;

	public CheckFirmwareRequest(String data) {
		System.out.println("requestData : "+data);
		String convertedData = DataTypeConverter.hexStringToString(data);
		// Text made only of separators splits to an empty array, which leaves all three fields
		// null; a field that is missing stays null.
		String updateDetails[] = convertedData.split("\\|");
		if (updateDetails!= null && updateDetails.length != 0){
			this.updateType = updateDetails[0];
			this.deviceType = updateDetails.length > 1 ? updateDetails[1] : null;
			this.version = updateDetails.length > 2 ? updateDetails[2] : null;
		}

	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getUpdateType() {
		return updateType;
	}

	public String getVersion() {
		return version;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setUpdateType(String updateType) {
		this.updateType = updateType;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
