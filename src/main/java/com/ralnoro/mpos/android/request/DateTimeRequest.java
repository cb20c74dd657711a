/*
 * Holds one date-time string, stored and returned unchanged with no parsing or format check. It is
 * null until setDtime is called.
 */
package com.ralnoro.mpos.android.request;

import com.ralnoro.mpos.android.contract.IRequest;

public class DateTimeRequest implements IRequest {

	private String dtime;

	public String getDtime() {
		return dtime;
	}

	public void setDtime(String dtime) {
		this.dtime = dtime;
	}

}
