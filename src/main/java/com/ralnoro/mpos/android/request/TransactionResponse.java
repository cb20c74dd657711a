/*
 * Holds a response code, an authentication code and a response message as strings. The fields are
 * public, so direct assignment and the setters change the same state, and a getter returns
 * whichever value was written last.
 */
package com.ralnoro.mpos.android.request;

import com.ralnoro.mpos.android.contract.IRequest;

public class TransactionResponse implements IRequest{
	public String responseCode;
	public String authenticationCode;
	public String responseMessage;

	public String getAuthenticationCode() {
		return authenticationCode;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setAuthenticationCode(String authenticationCode) {
		this.authenticationCode = authenticationCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

}
