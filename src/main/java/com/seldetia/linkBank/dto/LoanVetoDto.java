/*
 * Data holder for a loan veto record: an id fixed at construction, the transaction and application
 * numbers, a transaction date, the veto reason and state, contract and bill numbers, a channel
 * code and a remark. Each accessor reads or writes its field directly, with no checks.
 */
package com.seldetia.linkBank.dto;

import java.util.Date;

public class LoanVetoDto {
 
	public LoanVetoDto() {
		
	}
    /**
     * This constructor is the only way to set id, because the class has no accessor for it.
     */
    public LoanVetoDto(String id) {
		this.id = id;
	}
	private String id;
	
    private String transId;
   
    private String applyNo;
    
    /**
     * The setter and getter pass the same Date reference through, so later changes to the caller's
     * Date object show up in this record.
     */
    private Date transDate;
    
    private String loanVetoReason;
   
    private String loanVetoState;
  
    private String contractSerial;
  
    private String billNo;
  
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

	public Date getTransDate() {
		return transDate;
	}

	public void setTransDate(Date transDate) {
		this.transDate = transDate;
	}

	public String getLoanVetoReason() {
		return loanVetoReason;
	}

	public void setLoanVetoReason(String loanVetoReason) {
		this.loanVetoReason = loanVetoReason;
	}

	public String getLoanVetoState() {
		return loanVetoState;
	}

	public void setLoanVetoState(String loanVetoState) {
		this.loanVetoState = loanVetoState;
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
