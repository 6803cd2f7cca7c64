/*
 * Holds one repayment record for a loan bill in mutable fields with plain getters and setters:
 * term, due and paid principal and interest, due and actual payment dates, and customer and
 * channel identifiers. Nothing is checked or computed, and each field stays null until set.
 */
package com.seldetia.linkBank.dto;

import java.util.Date;

public class BillFeedbackDto {
  /**
   * id has no getter or setter; it can only be given through the one-argument constructor.
   */
  private String id;//id
  private String needPayTerm;//期次
  /**
   * Amounts are boxed Double values, so an unset amount is null, and unboxing it into a double
   * throws NullPointerException.
   */
  private Double payLoanAmount;//归还本金
  private String transId;//贷款交易码
  private Double payLoanInterest;//利息
  private String remark;//备注
  private String customerName;//客户姓名
  private Double dueLoanAmount;//应还本金
  private Double dueLoanInterest;//应还利息
  private String loanChannelCode;//资金渠道编号
  /**
   * Both dates are stored and returned by reference, so changing a Date after passing it to a
   * setter also changes this record.
   */
  private Date payDateTime;//实际还款时间
  private Date needPayDate;//	到期日期
  private String customerCertID;//客户证件号
  private String billNo;//借据号

  /**
   * Leaves every field null, including id.
   */
  public BillFeedbackDto() {
  }

  public BillFeedbackDto(String id) {
    this.id = id;
  }

  public String getNeedPayTerm() {
    return needPayTerm;
  }

  /**
   * The term is kept as text, not as a number.
   */
  public void setNeedPayTerm(String valuegetNeedPayTerm) {
    this.needPayTerm = valuegetNeedPayTerm;
  }

  public Double getPayLoanAmount() {
    return payLoanAmount;
  }

  public void setPayLoanAmount(Double valuepayLoanAmount) {
    this.payLoanAmount = valuepayLoanAmount;
  }

  public String getTransId() {
    return transId;
  }

  public void setTransId(String valueTransId) {
    this.transId = valueTransId;
  }

  public Double getPayLoanInterest() {
    return payLoanInterest;
  }

  public void setPayLoanInterest(Double value) {
    this.payLoanInterest = value;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String value) {
    this.remark = value;
  }

  public String getCustomerName() {
    return customerName;
  }

  public void setCustomerName(String value) {
    this.customerName = value;
  }

  public Double getDueLoanAmount() {
    return dueLoanAmount;
  }

  public void setDueLoanAmount(Double value) {
    this.dueLoanAmount = value;
  }

  public Double getDueLoanInterest() {
    return dueLoanInterest;
  }

  public void setDueLoanInterest(Double value) {
    this.dueLoanInterest = value;
  }

  public String getLoanChannelCode() {
    return loanChannelCode;
  }

  public void setLoanChannelCode(String value) {
    this.loanChannelCode = value;
  }

  public Date getPayDateTime() {
    return payDateTime;
  }

  public void setPayDateTime(Date value) {
    this.payDateTime = value;
  }

  public Date getNeedPayDate() {
    return needPayDate;
  }

  public void setNeedPayDate(Date value) {
    this.needPayDate = value;
  }

  public String getCustomerCertID() {
    return customerCertID;
  }

  public void setCustomerCertID(String value) {
    this.customerCertID = value;
  }

  public String getBillNo() {
    return billNo;
  }

  public void setBillNo(String value) {
    this.billNo = value;
  }
}
