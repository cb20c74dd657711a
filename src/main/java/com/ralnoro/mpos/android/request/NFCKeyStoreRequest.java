/*
 * Pairs a key index with a data string. getmNfcData and setmNfcData read and write the nfcData
 * field, and neither value is checked.
 */
package com.ralnoro.mpos.android.request;

import com.ralnoro.mpos.android.contract.IRequest;

public class NFCKeyStoreRequest implements IRequest {
	private String keyIndex;
	private  String nfcData;

	public String getkeyIndex() {
		return keyIndex;
	}

	public String getmNfcData() {
		return nfcData;
	}

	public void setkeyIndex(String keyIndex) {
		this.keyIndex = keyIndex;
	}

	public void setmNfcData(String nfcData) {
		this.nfcData = nfcData;
	}

}
