/*
 * Carries a single int value as an IRequest, so it can be passed to RalnoRo.procesRequest.
 */
package com.ralnoro.mpos.android;

import com.ralnoro.mpos.android.contract.IRequest;

public class FprParams implements IRequest{

	private int fprParams;

	public int getFprParams() {
		return fprParams;
	}

	public void setFprParams(int fprParams) {
		this.fprParams = fprParams;
	}
	
	
}
