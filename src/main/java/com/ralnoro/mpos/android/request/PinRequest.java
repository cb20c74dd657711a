/*
 * Holds a PIN format value and the last four PAN digits as strings. getLast4DegitPan and
 * setLast4DegitPan access last4DigitPan, and no length check enforces four digits.
 */
package com.ralnoro.mpos.android.request;

import com.ralnoro.mpos.android.contract.IRequest;

public class PinRequest implements IRequest {

	private String pinFormat;
	private String last4DigitPan;

	public String getLast4DegitPan() {
		return last4DigitPan;
	}

	public String getPinFormart() {
		return pinFormat;
	}

	public void setLast4DegitPan(String last4DegitPan) {
		this.last4DigitPan = last4DegitPan;
	}

	public void setPinFormart(String pinFormart) {
		this.pinFormat = pinFormart;
	}

}
