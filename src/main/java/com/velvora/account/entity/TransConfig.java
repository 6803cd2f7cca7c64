/*
 * Carries one transaction configuration entry: an owning bank code, an organisation, a business
 * type and its top-level type, an ID, a transaction ID and a status. Every field starts null and
 * changes only through its setter. No lookup or matching logic lives here, so callers decide how
 * entries are selected.
 */
package com.velvora.account.entity;

public class TransConfig {
	private String BankCodeNo = null;//所属银行代码
	private String OrgID = null;
	private String BusinessType = null;
	private String ID = null ;
	private String TransID = null;
	private String Status = null;
	private String TopBusinessType = null;
	
	public String getBankCodeNo() {
		return BankCodeNo;
	}
	public void setBankCodeNo(String bankCodeNo) {
		BankCodeNo = bankCodeNo;
	}
	public String getOrgID() {
		return OrgID;
	}
	public void setOrgID(String orgID) {
		OrgID = orgID;
	}
	public String getBusinessType() {
		return BusinessType;
	}
	public void setBusinessType(String businessType) {
		BusinessType = businessType;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getTransID() {
		return TransID;
	}
	public void setTransID(String transID) {
		TransID = transID;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getTopBusinessType() {
		return TopBusinessType;
	}
	public void setTopBusinessType(String topBusinessType) {
		TopBusinessType = topBusinessType;
	}

}
