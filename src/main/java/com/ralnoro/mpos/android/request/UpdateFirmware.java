/*
 * Carries one numbered block of firmware data; setBlockNumber encodes the number into two bytes
 * before storing it.
 */
package com.ralnoro.mpos.android.request;

import com.ralnoro.mpos.android.contract.IRequest;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

public class UpdateFirmware implements IRequest{
	public String blockNumber;
	public String firmwareData;

	public String getBlockNumber() {
		return blockNumber;
	}

	public String getFirmwareData() {
		return firmwareData;
	}

	public void setBlockNumber(String blockNumber) {
		// Uses the same packing as CSRCertUpdation: "1" gives bytes {0x01, 0x00}. Because
		// blockNumber is public, assigning it directly skips this encoding.
		int value = Integer.valueOf(blockNumber);
		byte[] byteValue = {(byte) value, (byte) (value >> 8)};
		this.blockNumber = DataTypeConverter.byteArrayToHexString(byteValue);
	}

	public void setFirmwareData(String firmwareData) {
		this.firmwareData = firmwareData;
	}

}
