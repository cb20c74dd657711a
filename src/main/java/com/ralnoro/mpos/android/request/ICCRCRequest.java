/*
 * Same shape as ICCDLRequest: one timeout string kept as given, with no numeric check.
 */
package com.ralnoro.mpos.android.request;

import com.ralnoro.mpos.android.contract.IRequest;

public class ICCRCRequest implements IRequest {
	private String timeOut;

	public String getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(String timeOut) {
		this.timeOut = timeOut;
	}
}
