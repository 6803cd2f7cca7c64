/*
 * Holds one loan contract record in mutable fields with plain getters and setters: contract and
 * application numbers, term, amount, transaction code and date, and channel code. Nothing is
 * checked, and each field stays null until set.
 */
package com.seldetia.linkBank.dto;

import java.util.Date;

public class ContractDto {
  /**
   * id has no getter or setter; it can only be given through the one-argument constructor.
   */
  private String id;//id
  /**
   * The term is a Double like the amount, so a 12-month term is held as 12.0, and an unset term is
   * null.
   */
  private Double loanTerm;//借款期限
  private Double loanAmont;//借款金额
  private String transId;//贷款交易码
  private String applyNo;//申请号
  /**
   * Stored and returned by reference, so changing the Date after setting it changes this record.
   */
  private Date transDate;//交易日期
  private String remark;//备注
  private String contractSerial;//合同编号
  private String loanChannelCode;//资金渠道编号

  public ContractDto() {
  }

  public ContractDto(String id) {
    this.id = id;
  }

  public Double getLoanTerm() {
    return loanTerm;
  }

  public void setLoanTerm(Double valueloanTerm) {
    this.loanTerm = valueloanTerm;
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

  public String getApplyNo() {
    return applyNo;
  }

  public void setApplyNo(String valueApplyNo) {
    this.applyNo = valueApplyNo;
  }

  public Date getTransDate() {
    return transDate;
  }

  public void setTransDate(Date valueTransDate) {
    this.transDate = valueTransDate;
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

  public String getLoanChannelCode() {
    return loanChannelCode;
  }

  public void setLoanChannelCode(String value) {
    this.loanChannelCode = value;
  }
}
