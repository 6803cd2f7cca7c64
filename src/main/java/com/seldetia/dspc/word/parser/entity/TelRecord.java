/*
 * Holds one telephone payment account row for Report as eight plain strings. It has the same field
 * names as TelPayRecord but no type relation to it, so moving rows between Report and ReportWord
 * means copying each field. No value is parsed or checked, and every field is null until set.
 */
package com.seldetia.dspc.word.parser.entity;

public class TelRecord {

	/**
	* 机构名称
	*/
	private String companyNo;
	/**
	* 业务类型
	*/
	private String busiType;
	/**
	* 开户日期
	*/
	private String openDate;
	/**
	* 帐户状态
	*/
	private String status;
	/**
	* 欠费金额
	*/
	private String oweMoney;
	/**
	* 欠费月数
	*/
	private String oweNum;
	/**
	* 当前账单日
	*/
	private String acctDate;
	/**
	* 24个月还款记录
	*/
	private String pay24Months;
	/**
	 * Returns the stored value without change; the setter keeps whatever string it is given,
	 * including null.
	 */
	public String getCompanyNo() {
		return companyNo;
	}
	public void setCompanyNo(String companyNo) {
		this.companyNo = companyNo;
	}
	public String getBusiType() {
		return busiType;
	}
	public void setBusiType(String busiType) {
		this.busiType = busiType;
	}
	public String getOpenDate() {
		return openDate;
	}
	public void setOpenDate(String openDate) {
		this.openDate = openDate;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * Returns the owed amount as text exactly as set. Any numeric check or conversion is left to
	 * the caller.
	 */
	public String getOweMoney() {
		return oweMoney;
	}
	public void setOweMoney(String oweMoney) {
		this.oweMoney = oweMoney;
	}
	public String getOweNum() {
		return oweNum;
	}
	public void setOweNum(String oweNum) {
		this.oweNum = oweNum;
	}
	public String getAcctDate() {
		return acctDate;
	}
	public void setAcctDate(String acctDate) {
		this.acctDate = acctDate;
	}
	/**
	 * Returns the 24-month record as a single unsplit string, the same form TelPayRecord uses.
	 */
	public String getPay24Months() {
		return pay24Months;
	}
	public void setPay24Months(String pay24Months) {
		this.pay24Months = pay24Months;
	}
}
