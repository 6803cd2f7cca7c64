/*
 * Data holder for one repayment-plan entry of a loan. It carries the customer name and certificate
 * id, the application, transaction, contract and bill numbers, and the channel code. It also holds
 * loan start and expiry dates, a term, a monthly rate, a repay mode, total and remaining amounts,
 * and the entry's due principal, due interest, paid amount, payment date and management fee.
 * Numbers are boxed Doubles and dates are java.util.Date, all nullable, and each accessor only
 * reads or writes its own field.
 */
package com.seldetia.linkBank.dto;

import java.util.Date;

public class PaymentPlanDto {

	public PaymentPlanDto(){
    	
    }
	/**
	 * This sets only id, which has no accessor in this class.
	 */
	public PaymentPlanDto(String id){
		this.id = id;
	}
  
    private String id;
   
    /**
     * Rates and amounts use Double, so binary floating point applies: 0.1 + 0.2 gives
     * 0.30000000000000004. Sums of amounts should be rounded before comparison or display.
     */
    private Double interestRateMonthly;
    
    private Date loanExpireDate;
   
    /**
     * No range is enforced, so null, zero or fractional terms pass through unchanged.
     */
    private Double payTerm;
  
    private Double loanAmountRest;
  
    private String repayMode;
  
    private String transId;
   
    /**
     * The start and expiry dates are independent fields, and nothing checks that the start comes
     * before the expiry.
     */
    private Date loanStarDate;
    
    private String remark;
    
    private String customerName;
    
    private Double dueLoanAmount;
    
    private Double dueLoanInterest;
    
    private String loanChannelCode;
    
    private Double payAmount;
    
    private String applyNo;
    
    private String customerCertId;
    
    private String contractSerial;
    
    private String billNo;
    
    /**
     * The total and the remaining amount are not checked against each other, so the remaining
     * amount can exceed the total if set that way.
     */
    private Double loanAmontTotal;
    
    /**
     * Like the other Date fields, payDate keeps the caller's reference and makes no copy on set or
     * get.
     */
    private Date payDate;
    
    private Double manageFeeAmount;
    
	public Double getInterestRateMonthly() {
		return interestRateMonthly;
	}

	public void setInterestRateMonthly(Double interestRateMonthly) {
		this.interestRateMonthly = interestRateMonthly;
	}

	public Date getLoanExpireDate() {
		return loanExpireDate;
	}

	public void setLoanExpireDate(Date loanExpireDate) {
		this.loanExpireDate = loanExpireDate;
	}

	public Double getPayTerm() {
		return payTerm;
	}

	public void setPayTerm(Double payTerm) {
		this.payTerm = payTerm;
	}

	public Double getLoanAmountRest() {
		return loanAmountRest;
	}

	public void setLoanAmountRest(Double loanAmountRest) {
		this.loanAmountRest = loanAmountRest;
	}

	public String getRepayMode() {
		return repayMode;
	}

	public void setRepayMode(String repayMode) {
		this.repayMode = repayMode;
	}

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public Date getLoanStarDate() {
		return loanStarDate;
	}

	public void setLoanStarDate(Date loanStarDate) {
		this.loanStarDate = loanStarDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public Double getDueLoanAmount() {
		return dueLoanAmount;
	}

	public void setDueLoanAmount(Double dueLoanAmount) {
		this.dueLoanAmount = dueLoanAmount;
	}

	public Double getDueLoanInterest() {
		return dueLoanInterest;
	}

	public void setDueLoanInterest(Double dueLoanInterest) {
		this.dueLoanInterest = dueLoanInterest;
	}

	public String getLoanChannelCode() {
		return loanChannelCode;
	}

	public void setLoanChannelCode(String loanChannelCode) {
		this.loanChannelCode = loanChannelCode;
	}

	public Double getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(Double payAmount) {
		this.payAmount = payAmount;
	}

	public String getApplyNo() {
		return applyNo;
	}

	public void setApplyNo(String applyNo) {
		this.applyNo = applyNo;
	}

	public String getCustomerCertId() {
		return customerCertId;
	}

	public void setCustomerCertId(String customerCertId) {
		this.customerCertId = customerCertId;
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
	public Double getLoanAmontTotal() {
		return loanAmontTotal;
	}

	public void setLoanAmontTotal(Double loanAmontTotal) {
		this.loanAmontTotal = loanAmontTotal;
	}
	public Date getPayDate() {
		return payDate;
	}

	public void setPayDate(Date payDate) {
		this.payDate = payDate;
	}
	public Double getManageFeeAmount() {
		return manageFeeAmount;
	}

	public void setManageFeeAmount(Double manageFeeAmount) {
		this.manageFeeAmount = manageFeeAmount;
	}
	
	
	
}
