/*
 * Holds one stopTransaction string, stored and returned unchanged. Its content is not interpreted
 * here, and it stays null until set.
 */
package com.ralnoro.mpos.android.request;

import com.ralnoro.mpos.android.contract.IRequest;

public class StopTransaction implements IRequest{
	private String stopTransaction;

	public String getStopTransaction() {
		return stopTransaction;
	}

	public void setStopTransaction(String stopTransaction) {
		this.stopTransaction = stopTransaction;
	}
}
