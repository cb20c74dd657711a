/*
 * Carries one block of certificate request data with its block number, which setBlockNo encodes as
 * two bytes before storing.
 */
package com.ralnoro.mpos.android.request;

import com.ralnoro.mpos.android.contract.IRequest;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

public class CSRCertUpdation implements IRequest{
	private String blockNo;
	private String csrData;

	public String getBlockNo() {
		return blockNo;
	}

	public String getCsrData() {
		return csrData;
	}

	public void setBlockNo(String blockNo) {
		// Only the low 16 bits are kept, low byte first: "300" is 0x012C, giving bytes {0x2C,
		// 0x01}. Non-numeric or null input throws NumberFormatException and leaves blockNo
		// unchanged.
		int value = Integer.valueOf(blockNo);
		byte[] byteValue = {(byte) value, (byte) (value >> 8)};
		this.blockNo = DataTypeConverter.byteArrayToHexString(byteValue);
	}

	public void setCsrData(String csrData) {
		this.csrData = csrData;
	}
}
