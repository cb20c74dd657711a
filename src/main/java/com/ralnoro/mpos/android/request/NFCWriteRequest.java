/*
 * Carries a timeout and the data string to write; both are kept exactly as set and are null until
 * their setters run.
 */
package com.ralnoro.mpos.android.request;

import com.ralnoro.mpos.android.contract.IRequest;

public class NFCWriteRequest implements IRequest {

	private String timeOut;
	private String nfcData;

	public String getNfcData() {
		return nfcData;
	}

	public String getTimeOut() {
		return timeOut;
	}

	public void setNfcData(String nfcData) {
		this.nfcData = nfcData;
	}

	public void setTimeOut(String timeOut) {
		this.timeOut = timeOut;
	}

}
