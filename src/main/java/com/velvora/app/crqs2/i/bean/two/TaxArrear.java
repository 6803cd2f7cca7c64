/*
 * Plain data holder for one public tax-arrears entry: organisation name, owed amount and
 * statistics date. All three are kept as strings, so the amount is never parsed as a number nor
 * the date as a date.
 */
package com.velvora.app.crqs2.i.bean.two;

/**
 * 公共信息概要->>公共欠税汇总
 *
 */
public class TaxArrear {	
	/**
	 * 机构名称
	 */
	private String Organname;
	/**
	 * 欠税金额
	 */
	private String TaxArreaAmount;
	/**
	 * 欠税统计日期
	 */
	private String Revenuedate;
	public String getOrganname() {
		return Organname;
	}
	public void setOrganname(String organname) {
		Organname = organname;
	}
	public String getRevenuedate() {
		return Revenuedate;
	}
	public void setRevenuedate(String revenuedate) {
		Revenuedate = revenuedate;
	}
	public String getTaxArreaAmount() {
		return TaxArreaAmount;
	}
	public void setTaxArreaAmount(String taxArreaAmount) {
		TaxArreaAmount = taxArreaAmount;
	}

}
