/*
 * Stores key data passed through DataTypeConverter.hexStringToString at construction. Unlike
 * CSRKeyRequest, it logs only a fixed message, not the received data.
 */
package com.ralnoro.mpos.android.request;

import com.ralnoro.mpos.android.contract.IRequest;
import com.ralnoro.mpos.android.utils.DataTypeConverter;

public class KeyInjectorRequest implements IRequest{
	public String firmwareKeyData;

	public KeyInjectorRequest( String data) {
		System.out.println("Key injection data received");
		this.firmwareKeyData = DataTypeConverter.hexStringToString(data);

	}
	public String getFirmwareData() {
		return firmwareKeyData;
	}
}
