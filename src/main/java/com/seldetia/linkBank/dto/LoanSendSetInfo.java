/*
 * Mutable holder for one partner line's loan-sending settings: identifiers, branch codes, mail
 * addresses and sender credentials, a send mode, a data limit, three begin/end time windows, and
 * the handling user, organization, version and remark. Every field is a nullable String except
 * version. Each accessor pair only reads or writes its own field, with no validation or
 * conversion. The mode and time-window fields match the columns that AutoSendLoan reads from its
 * configuration query, but that code reads those columns directly rather than through this class.
 */
package com.seldetia.linkBank.dto;

public class LoanSendSetInfo {
	private String systemCode;
	private String bankCode;
	private String lineId;
	private String partnerName;
	private String linkBranchBk;  //对接分行
	private String linkBranchDs;  //支行
	/**
	 * The address fields are plain Strings. Nothing here splits or checks them, so any format for
	 * several addresses is decided by whoever fills them.
	 */
	private String bankReceiverAddresses;
	private String copyToAddresses;
	private String senderAddress;
	/**
	 * The password is stored and returned exactly as given, with no masking or encoding in this
	 * class.
	 */
	private String senderPassword;
	private String sendModel;
	/**
	 * The limit is kept as a String, so any numeric use needs parsing by the caller, and a null or
	 * non-numeric value is not rejected here.
	 */
	private String sendDataMax;
	/**
	 * AutoSendLoan compares its own zero-padded HH:mm clock text against the same-named config
	 * columns as strings. Values there therefore need the same HH:mm form to order correctly:
	 * 09:30 sorts before 14:00, but 9:30 would sort after it.
	 */
	private String sendTimeBegin1;
	private String sendTimeEnd1;
	private String sendTimeBegin2;
	private String sendTimeEnd2;
	private String sendTimeBegin3;
	private String sendTimeEnd3;
	private String dealUserId;
	private String dealOrg;
	/**
	 * This is the only non-String field, and it is null on a fresh instance until set.
	 */
	private Integer version;
	private String remark;
    /**
     * The constructor leaves every field null, so callers must set what they need before use.
     */
    public LoanSendSetInfo(){
    	
    }
	public void setSenderAddress(String senderAddress) {
		this.senderAddress = senderAddress;
	}
	public String getSenderAddress() {
		return senderAddress;
	}
	public void setLineId(String lineId) {
		this.lineId = lineId;
	}
	public String getLineId() {
		return lineId;
	}
	public void setCopyToAddresses(String copyToAddresses) {
		this.copyToAddresses = copyToAddresses;
	}
	public String getCopyToAddresses() {
		return copyToAddresses;
	}
	public void setSendTimeBegin2(String sendTimeBegin2) {
		this.sendTimeBegin2 = sendTimeBegin2;
	}
	public String getSendTimeBegin2() {
		return sendTimeBegin2;
	}
	public void setSystemCode(String systemCode) {
		this.systemCode = systemCode;
	}
	public String getSystemCode() {
		return systemCode;
	}
	public void setSendModel(String sendModel) {
		this.sendModel = sendModel;
	}
	public String getSendModel() {
		return sendModel;
	}
	public void setSendDataMax(String sendDataMax) {
		this.sendDataMax = sendDataMax;
	}
	public String getSendDataMax() {
		return sendDataMax;
	}
	public void setSendTimeEnd3(String sendTimeEnd3) {
		this.sendTimeEnd3 = sendTimeEnd3;
	}
	public String getSendTimeEnd3() {
		return sendTimeEnd3;
	}
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	public String getBankCode() {
		return bankCode;
	}
	public void setSendTimeEnd1(String sendTimeEnd1) {
		this.sendTimeEnd1 = sendTimeEnd1;
	}
	public String getSendTimeEnd1() {
		return sendTimeEnd1;
	}
	public void setSendTimeEnd2(String sendTimeEnd2) {
		this.sendTimeEnd2 = sendTimeEnd2;
	}
	public String getSendTimeEnd2() {
		return sendTimeEnd2;
	}
	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}
	public String getPartnerName() {
		return partnerName;
	}
	public void setSenderPassword(String senderPassword) {
		this.senderPassword = senderPassword;
	}
	public String getSenderPassword() {
		return senderPassword;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getRemark() {
		return remark;
	}
	public void setDealOrg(String dealOrg) {
		this.dealOrg = dealOrg;
	}
	public String getDealOrg() {
		return dealOrg;
	}
	public void setBankReceiverAddresses(String bankReceiverAddresses) {
		this.bankReceiverAddresses = bankReceiverAddresses;
	}
	public String getBankReceiverAddresses() {
		return bankReceiverAddresses;
	}
	public void setVersion(Integer version) {
		this.version = version;
	}
	public Integer getVersion() {
		return version;
	}
	public void setSendTimeBegin3(String sendTimeBegin3) {
		this.sendTimeBegin3 = sendTimeBegin3;
	}
	public String getSendTimeBegin3() {
		return sendTimeBegin3;
	}
	public void setDealUserId(String dealUserId) {
		this.dealUserId = dealUserId;
	}
	public String getDealUserId() {
		return dealUserId;
	}
	public void setSendTimeBegin1(String sendTimeBegin1) {
		this.sendTimeBegin1 = sendTimeBegin1;
	}
	public String getSendTimeBegin1() {
		return sendTimeBegin1;
	}
	public String getLinkBranchBk() {
		return linkBranchBk;
	}
	public void setLinkBranchBk(String linkBranchBk) {
		this.linkBranchBk = linkBranchBk;
	}
	public String getLinkBranchDs() {
		return linkBranchDs;
	}
	public void setLinkBranchDs(String linkBranchDs) {
		this.linkBranchDs = linkBranchDs;
	}

}
