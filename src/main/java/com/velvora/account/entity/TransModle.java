/*
 * Holds one line's ID and name together with organisation, business type, top business type and a
 * transaction flag, all as strings that default to empty rather than null. The accessor names keep
 * the fields' lowercase s prefix, as in getsLineID, so callers and any reflective tools must use
 * those exact names.
 */
package com.velvora.account.entity;

public class TransModle {
	private String sLineID = "";
	private String sLineName = "";
	private String sOrgID = "";
	private String sBusinessType = "";
	private String sTopBusinessType = "";
	private String sTransFlag = "";
	
	public String getsLineID() {
		return sLineID;
	}
	public void setsLineID(String sLineID) {
		this.sLineID = sLineID;
	}
	public String getsLineName() {
		return sLineName;
	}
	public void setsLineName(String sLineName) {
		this.sLineName = sLineName;
	}
	public String getsOrgID() {
		return sOrgID;
	}
	public void setsOrgID(String sOrgID) {
		this.sOrgID = sOrgID;
	}
	public String getsBusinessType() {
		return sBusinessType;
	}
	public void setsBusinessType(String sBusinessType) {
		this.sBusinessType = sBusinessType;
	}
	public String getsTopBusinessType() {
		return sTopBusinessType;
	}
	public void setsTopBusinessType(String sTopBusinessType) {
		this.sTopBusinessType = sTopBusinessType;
	}
	public String getsTransFlag() {
		return sTransFlag;
	}
	public void setsTransFlag(String sTransFlag) {
		this.sTransFlag = sTransFlag;
	}

}
