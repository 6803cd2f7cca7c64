/*
 * Holds one loan application in mutable fields with plain getters and setters: customer, product,
 * currency, amount, term, repayment cycle and purpose. Nothing is checked, and each field stays
 * null until set.
 */
package com.seldetia.linkBank.dto;

public class LoanApplyDto {
  /**
   * id has no getter or setter; it can only be given through the one-argument constructor.
   */
  private String id;//id
  private String BusinessCurrency;//币种
  /**
   * The month count is a Double, so 12 months is held as 12.0, and an unset count is null.
   */
  private Double TermMonth;//月数
  private String PayCyc;//还款周期
  private String BusinessType;//产品id
  private String PurposeDesc;//借款用途描述
  /**
   * Boxed Double, so an unset amount is null, and unboxing it throws NullPointerException.
   */
  private Double BusinessSum;//申请借款金额
  private String remark;//备注
  /**
   * CustomerID and CustomerName are set separately; nothing here keeps them consistent.
   */
  private String CustomerID;//客户编号
  private String CustomerName;//客户姓名
  /**
   * Code-like values such as this one, PayCyc and MainRepaymentMethod are plain strings, with no
   * list of allowed values enforced here.
   */
  private String Direction;//变现方式
  private String MainRepaymentMethod;//主要还款方式
  private String LoanPurpose;//借款用途


  public LoanApplyDto() {
  }

  public LoanApplyDto(String id) {
    this.id = id;
  }

  public String getBusinessCurrency() {
    return BusinessCurrency;
  }

  public void setBusinessCurrency(String value) {
    this.BusinessCurrency = value;
  }

  public Double getTermMonth() {
    return TermMonth;
  }

  public void setTermMonth(Double value) {
    this.TermMonth = value;
  }

  public String getPayCyc() {
    return PayCyc;
  }

  public void setPayCyc(String value) {
    this.PayCyc = value;
  }

  public String getBusinessType() {
    return BusinessType;
  }

  public void setBusinessType(String value) {
    this.BusinessType = value;
  }

  public String getPurposeDesc() {
    return PurposeDesc;
  }

  public void setPurposeDesc(String value) {
    this.PurposeDesc = value;
  }

  public Double getBusinessSum() {
    return BusinessSum;
  }

  public void setBusinessSum(Double value) {
    this.BusinessSum = value;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String value) {
    this.remark = value;
  }

  public String getCustomerID() {
    return CustomerID;
  }

  public void setCustomerID(String value) {
    this.CustomerID = value;
  }

  public String getCustomerName() {
    return CustomerName;
  }

  public void setCustomerName(String value) {
    this.CustomerName = value;
  }

  public String getDirection() {
    return Direction;
  }

  public void setDirection(String value) {
    this.Direction = value;
  }

  public String getMainRepaymentMethod() {
    return MainRepaymentMethod;
  }

  public void setMainRepaymentMethod(String value) {
    this.MainRepaymentMethod = value;
  }

  public String getLoanPurpose() {
    return LoanPurpose;
  }

  public void setLoanPurpose(String value) {
    this.LoanPurpose = value;
  }
}
