/*
 * Holds a timeout string as given and an amount that setAmount normalises to two decimal places.
 */
package com.ralnoro.mpos.android.request;

import com.ralnoro.mpos.android.contract.IRequest;

import java.text.DecimalFormat;

public class GenericDataRequest implements IRequest {

	private String timeOut;
	private String amount;

	public String getAmount() {
		return amount;
	}

	public String getTimeOut() {
		return timeOut;
	}

	public void setAmount(String strTamount) {
		// "12.5" becomes "12.50" and "3" becomes "3.00". Non-numeric input throws
		// NumberFormatException and null throws NullPointerException, both before the stored
		// amount changes.
		double tAmount = Double.parseDouble(strTamount);
		// The pattern caps the fraction at two digits with half-even rounding, and the decimal
		// separator follows the default locale.
		DecimalFormat df = new DecimalFormat("0.00");
		df.setMinimumFractionDigits(2);
		this.amount = df.format(tAmount);
		System.out.println("Amount in double: GenericDataRequest" + this.amount);

	}

	public void setTimeOut(String strTimeOut) {
		this.timeOut = strTimeOut;
	}
}
