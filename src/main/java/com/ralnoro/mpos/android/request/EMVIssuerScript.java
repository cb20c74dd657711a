/*
 * Holds five independent issuer reply strings: two script values, authentication data, a response
 * code and an authorization code. No setter parses or validates its input, so each getter returns
 * the last value set, or null, and any field may stay unset.
 */
package com.ralnoro.mpos.android.request;

import com.ralnoro.mpos.android.contract.IRequest;

public class EMVIssuerScript implements IRequest {

	/**
	 * Kept separate from issuerScript72, so either script can be set or left null on its own.
	 */
	private String issuerScript71;
	private String issuerScript72;
	private String issuerAuthenticationData;
	private String authorizationResponseCode;
	private String authorizationCode;

	public String getAuthorizationCode() {
		return authorizationCode;
	}
	public String getAuthorizationResponseCode() {
		return authorizationResponseCode;
	}
	public String getIssuerAuthenticationData() {
		return issuerAuthenticationData;
	}
	public String getIssuerScript71() {
		return issuerScript71;
	}
	public String getIssuerScript72() {
		return issuerScript72;
	}
	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}
	public void setAuthorizationResponseCode(String authorizationResponseCode) {
		this.authorizationResponseCode = authorizationResponseCode;
	}
	public void setIssuerAuthenticationData(String issuerAuthenticationData) {
		this.issuerAuthenticationData = issuerAuthenticationData;
	}
	public void setIssuerScript71(String issuerScript71) {
		this.issuerScript71 = issuerScript71;
	}
	public void setIssuerScript72(String issuerScript72) {
		this.issuerScript72 = issuerScript72;
	}
}
