/*
 * Same structure as LoadAIDList: a raw ArrayList that starts empty and that setList replaces
 * wholesale, with no element type enforced.
 */
package com.ralnoro.mpos.android.request;

import com.ralnoro.mpos.android.contract.IRequest;

import java.util.ArrayList;

public class LoadPublicKeys implements IRequest {
	private ArrayList list = new ArrayList();

	public ArrayList getList() {
		return list;
	}

	public void setList(ArrayList list) {
		this.list = list;
	}

}
