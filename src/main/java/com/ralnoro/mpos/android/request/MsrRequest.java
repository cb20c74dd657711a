/*
 * Holds an int timeout and an amount that setAmount formats from a double into a two-decimal
 * string.
 */
package com.ralnoro.mpos.android.request;

import com.ralnoro.mpos.android.contract.IRequest;

import java.text.DecimalFormat;

public class MsrRequest implements IRequest {

	private String amount;
	private int timeOut;

	public String getAmount() {
		return amount;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setAmount(double dTransAmount) {
		// For example, 7.456 becomes "7.46" and 5 becomes "5.00"; the decimal separator follows
		// the default locale.
		DecimalFormat df = new DecimalFormat("0.00");
		df.setMinimumFractionDigits(2);
		this.amount = df.format(dTransAmount);
		System.out.println("Amount in double msr request: " + this.amount);
	}

	public void setTimeOut(int nTimeOut) {
		this.timeOut = nTimeOut;

	}

}
