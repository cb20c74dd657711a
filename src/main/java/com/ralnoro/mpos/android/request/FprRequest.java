/*
 * Carries the same two int settings as FprImageRequest, attempt count and timeout. Unset fields
 * read 0, and any int, negatives included, is accepted.
 */
package com.ralnoro.mpos.android.request;

import com.ralnoro.mpos.android.contract.IRequest;

public class FprRequest implements IRequest {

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
