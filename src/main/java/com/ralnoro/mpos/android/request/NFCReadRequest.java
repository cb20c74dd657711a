/*
 * Holds a timeout string and an amount that setAmount parses and rounds to two decimals.
 */
package com.ralnoro.mpos.android.request;

import com.ralnoro.mpos.android.contract.IRequest;

import java.text.DecimalFormat;

public class NFCReadRequest implements IRequest {
	private String timeOut;
	private String amount;

	public String getAmount() {
		return amount;
	}

	public String getTimeOut() {
		return timeOut;
	}

	public void setAmount(String strtAmount) {
		// "10" becomes "10.00". Unparsable text throws NumberFormatException before the amount
		// field changes.
		double dTransAmount = Double.parseDouble(strtAmount);
		DecimalFormat df = new DecimalFormat("0.00");
		df.setMinimumFractionDigits(2);
		this.amount = df.format(dTransAmount);
	}

	public void setTimeOut(String timeOut) {
		this.timeOut = timeOut;
	}
}
