/*
 * Holds a start block, an end block and a key store value as strings, each stored unchanged.
 * Nothing checks that either block is numeric or that the start comes before the end.
 */
package com.ralnoro.mpos.android.request;

import com.ralnoro.mpos.android.contract.IRequest;

public class NFCDefaultRequest implements IRequest {

	private String startBlock;
	private  String endBlock;
	private  String keyStore;

	public String getEndBlock() {
		return endBlock;
	}

	public String getKeyStore() {
		return keyStore;
	}

	public String getStartBlock() {
		return startBlock;
	}

	public void setEndBlock(String endBlock) {
		this.endBlock = endBlock;
	}

	public void setKeyStore(String keyStore) {
		this.keyStore = keyStore;
	}

	public void setStartBlock(String startBlock) {
		this.startBlock = startBlock;
	}

}
