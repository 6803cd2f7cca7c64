/*
 * Holds the header of an HTML credit report: who was queried, an ID number and the report serial.
 * These are three Strings with plain accessors.
 */
package com.seldetia.dsps.html.parser.entity;

/**
 * HTML信贷报告: 被查询人与报告编号
 */
public class Report {

	private String whoWasChecked;

	public String getWhoWasChecked() {
		return whoWasChecked;
	}

	public void setWhoWasChecked(String whoWasChecked) {
		this.whoWasChecked = whoWasChecked;
	}

	/**
	 * The name starts with two capitals, so the JavaBeans Introspector keeps the property name as
	 * IDNum instead of lowering its first letter, matching getIDNum and setIDNum.
	 */
	private String IDNum;

	public String getIDNum() {
		return IDNum;
	}

	public void setIDNum(String IDNum) {
		this.IDNum = IDNum;
	}

	private String serialNo;

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
}
