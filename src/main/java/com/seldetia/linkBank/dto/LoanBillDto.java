/*
 * Holds one loan bill (a drawdown record) in mutable fields with plain getters and setters: term,
 * amount, consult fee, transaction code and date, approval state, contract and bill numbers,
 * customer and channel identifiers, and a reason code. Nothing is checked, and each field stays
 * null until set.
 */
package com.seldetia.linkBank.dto;

import java.util.Date;

public class LoanBillDto {
  /**
   * id has no getter or setter; it can only be given through the one-argument constructor.
   */
  private String id;//id
  /**
   * The term is a Double, so a 12-month term is held as 12.0.
   */
  private Double loanTerm;//借款期限
  /**
   * Boxed Double like the loan amount, so it is null until set, and unboxing it then throws
   * NullPointerException.
   */
  private Double consultFeeCollected;
  private Double loanAmont;//借款金额
  private String transId;//贷款交易码
  /**
   * Stored and returned by reference, so changing the Date after setting it changes this record.
   */
  private Date transDate;//交易日期
  /**
   * A plain string; no set of states is enforced here.
   */
  private String approveLoanState;//审批状态
  private String customerCertID;//客户证件号
  private String remark;//备注
  private String contractSerial;//合同流水号
  private String billNo;//借据号
  private String customerName;//客户姓名
  private String loanChannelCode;//资金渠道编号
  /**
   * A plain string with no allowed values enforced here; it is null until set.
   */
  private String reasonCode;

  public LoanBillDto() {
  }

  public LoanBillDto(String id) {
    this.id = id;
  }

  public Double getLoanTerm() {
    return loanTerm;
  }

  public void setLoanTerm(Double valueloanTerm) {
    this.loanTerm = valueloanTerm;
  }

  public Double getConsultFeeCollected() {
    return consultFeeCollected;
  }

  public void setConsultFeeCollected(Double valueConsultFeeCollected) {
    this.consultFeeCollected = valueConsultFeeCollected;
  }

  public Double getLoanAmont() {
    return loanAmont;
  }

  public void setLoanAmont(Double valueloanAmont) {
    this.loanAmont = valueloanAmont;
  }

  public String getTransId() {
    return transId;
  }

  public void setTransId(String valueTransId) {
    this.transId = valueTransId;
  }

  public Date getTransDate() {
    return transDate;
  }

  public void setTransDate(Date valueTransDate) {
    this.transDate = valueTransDate;
  }

  public String getApproveLoanState() {
    return approveLoanState;
  }

  public void setApproveLoanState(String value) {
    this.approveLoanState = value;
  }

  public String getCustomerCertID() {
    return customerCertID;
  }

  public void setCustomerCertID(String value) {
    this.customerCertID = value;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String value) {
    this.remark = value;
  }

  public String getContractSerial() {
    return contractSerial;
  }

  public void setContractSerial(String value) {
    this.contractSerial = value;
  }

  public String getBillNo() {
    return billNo;
  }

  public void setBillNo(String value) {
    this.billNo = value;
  }

  public String getCustomerName() {
    return customerName;
  }

  public void setCustomerName(String value) {
    this.customerName = value;
  }

  public String getLoanChannelCode() {
    return loanChannelCode;
  }

  public void setLoanChannelCode(String value) {
    this.loanChannelCode = value;
  }

  public String getReasonCode() {
    return reasonCode;
  }

  public void setReasonCode(String value) {
    this.reasonCode = value;
  }
}
