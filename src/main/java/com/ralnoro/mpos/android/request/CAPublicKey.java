/*
 * Holds the four string parts of one public key entry. The constructor sets them together, and
 * each can afterwards be read or replaced on its own.
 */
package com.ralnoro.mpos.android.request;

public class CAPublicKey {

	private String rid;
	private String index;
	private String modulus;
	private String exponent;

	/**
	 * Values are stored unchanged, with no length or format check. All four parameters are
	 * strings, so argument order alone decides which getter returns which value.
	 */
	public CAPublicKey(String rid, String index, String modulus,String exponent) {
		this.rid = rid;
		this.index = index;
		this.modulus = modulus;
		this.exponent=exponent;

	}

	public String getExponent() {
		return exponent;
	}

	public String getIndex() {
		return index;
	}

	public String getModulus() {
		return modulus;
	}

	public String getRID() {
		return rid;
	}

	public void setExponent(String exponent) {
		this.exponent = exponent;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public void setModulus(String modulus) {
		this.modulus = modulus;
	}

	public void setRID(String rid) {
		this.rid = rid;
	}

}
