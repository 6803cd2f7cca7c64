/*
 * Data holder for the outcome of sending one loan: an id, the transaction, application, contract
 * and bill numbers, a send timestamp kept as text, a send state, a channel code and a remark.
 */
package com.seldetia.linkBank.dto;

public class LoanSendedResultDto {
    public LoanSendedResultDto(){
    	
    }
	/**
	 * id can only be set here. The class has no getter or setter for it, so the value cannot be
	 * read back through this type.
	 */
	public LoanSendedResultDto(String id){
		this.id = id;
	}
    private String id; 
    private String transId; 
    private String applyNo; 
    private String contractSerial;
    private String billNo;
    /**
     * The timestamp is a String, so no date format is enforced, whereas LoanVetoDto stores its
     * date as a Date.
     */
    private String sendedDatetime; 
    private String loanSendedState; 
    private String loanChannelCode; 
    private String remark; 
	public String getTransId() {
		return transId;
	}
	public void setTransId(String transId) {
		this.transId = transId;
	}
	public String getApplyNo() {
		return applyNo;
	}
	public void setApplyNo(String applyNo) {
		this.applyNo = applyNo;
	}
	public String getSendedDatetime() {
		return sendedDatetime;
	}
	public void setSendedDatetime(String sendedDatetime) {
		this.sendedDatetime = sendedDatetime;
	}
	public String getLoanSendedState() {
		return loanSendedState;
	}
	public void setLoanSendedState(String loanSendedState) {
		this.loanSendedState = loanSendedState;
	}
	public String getContractSerial() {
		return contractSerial;
	}
	public void setContractSerial(String contractSerial) {
		this.contractSerial = contractSerial;
	}
	public String getBillNo() {
		return billNo;
	}
	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}
	public String getLoanChannelCode() {
		return loanChannelCode;
	}
	public void setLoanChannelCode(String loanChannelCode) {
		this.loanChannelCode = loanChannelCode;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}

}
