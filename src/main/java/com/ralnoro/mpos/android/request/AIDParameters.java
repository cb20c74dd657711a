/*
 * Holds six string settings for one application identifier entry. The constructor sets all six
 * together, and the getters and setters then read or replace them one at a time. Nothing is parsed
 * or checked, so each getter returns exactly the string last stored, including null.
 */
package com.ralnoro.mpos.android.request;

public class AIDParameters {
	private String rid;
	private String pix;
	private String terminalAppVersion;
	private String lowestICCAppVersion;
	private String priorityIndex;
	private String appSelectionFlag;

	/**
	 * All six parameters are strings, so argument order decides which field each value lands in.
	 * Swapping two still compiles: passing the PIX first would make getRID return it.
	 */
	public AIDParameters(String rid, String pix, String terminalAppVersion , String lowestICCAppVersion, String priorityIndex,String appSelectionFlag) {
		this.rid = rid;
		this.pix = pix;
		this.terminalAppVersion = terminalAppVersion;
		this.lowestICCAppVersion = lowestICCAppVersion;
		this.priorityIndex=priorityIndex;
		this.appSelectionFlag=appSelectionFlag;
	}

	public String getAppSelectionFlag() {
		return appSelectionFlag;
	}

	public String getLowestICCAppVersion() {
		return lowestICCAppVersion;
	}

	public String getPIX() {
		return pix;
	}

	public String getPriorityIndex() {
		return priorityIndex;
	}

	public String getRID() {
		return rid;
	}

	public String getTerminalAppVersion() {
		return terminalAppVersion;
	}

	public void setAppSelectionFlag(String appSelectionFlag) {
		this.appSelectionFlag = appSelectionFlag;
	}

	public void setLowestICCAppVersion(String lowestICCAppVersion) {
		this.lowestICCAppVersion = lowestICCAppVersion;
	}

	public void setPIX(String pix) {
		this.pix = pix;
	}

	public void setPriorityIndex(String priorityIndex) {
		this.priorityIndex = priorityIndex;
	}

	public void setRID(String rid) {
		this.rid = rid;
	}

	public void setTerminalAppVersion(String terminalAppVersion) {
		this.terminalAppVersion = terminalAppVersion;
	}
}
