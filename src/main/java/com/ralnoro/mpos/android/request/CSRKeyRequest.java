/*
 * Stores the result of DataTypeConverter.hexStringToString for the string given at construction
 * and returns it from getFirmwareData.
 */
package com.ralnoro.mpos.android.request;

import com.ralnoro.mpos.android.contract.IRequest;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

public class CSRKeyRequest implements IRequest{
	public String firmwareKeyData;

	public CSRKeyRequest( String data) {
		// The raw input is printed to standard output before it is converted.
		System.out.println("Data : "+data);
		this.firmwareKeyData =DataTypeConverter.hexStringToString(data);

	}
	public String getFirmwareData() {
		return firmwareKeyData;
	}
}
