/*
 * Holds the fields of one printed voucher line as plain strings, each with a getter and setter
 * that neither check nor convert, so values are read back exactly as they were set.
 */
package com.velvora.app.accounting.print;

/**
 * One line of an accounting voucher print: system, direction, subject, amount, currency and the account.
 */
public class PrintTemplete {
	private String systemID;
	private String direction;
	private String subjectno;
	/**
	 * Amount is kept as text, so any rounding or formatting must happen before it is set; nothing
	 * here parses it.
	 */
	private String amount;
	private String currency;
	/**
	 * Account number and account name are set separately, and nothing keeps the two consistent.
	 */
	private String directionAccNo;
	private String directionAccName;

	public String getSystemID() { return systemID; }
	public void setSystemID(String systemID) { this.systemID = systemID; }
	public String getDirection() { return direction; }
	public void setDirection(String direction) { this.direction = direction; }
	public String getSubjectno() { return subjectno; }
	public void setSubjectno(String subjectno) { this.subjectno = subjectno; }
	public String getAmount() { return amount; }
	public void setAmount(String amount) { this.amount = amount; }
	public String getCurrency() { return currency; }
	public void setCurrency(String currency) { this.currency = currency; }
	public String getDirectionAccNo() { return directionAccNo; }
	public void setDirectionAccNo(String directionAccNo) { this.directionAccNo = directionAccNo; }
	public String getDirectionAccName() { return directionAccName; }
	public void setDirectionAccName(String directionAccName) { this.directionAccName = directionAccName; }
}
