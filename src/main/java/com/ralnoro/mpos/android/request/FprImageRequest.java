/*
 * Holds an attempt count and a timeout as plain ints. Both read 0 until set, and neither setter
 * rejects zero or negative values.
 */
package com.ralnoro.mpos.android.request;

import com.ralnoro.mpos.android.contract.IRequest;

public class FprImageRequest implements IRequest {

	private int noOfAttempts;
	private int timeOut;

	public int getNoOfAttempts() {
		return noOfAttempts;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setNoOfAttempts(int noOfAttempts) {
		this.noOfAttempts = noOfAttempts;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

}
