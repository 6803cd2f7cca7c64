/*
 * Checks that the date at index 7 of the customer columns from CheckColumnGetCustomer is later
 * than the business apply's input date. The database does the comparison through a CASE on dual
 * and returns 'true' or 'false'. Like the other column checks, it returns "false" early when the
 * column string has no '@'.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckColumnApplyDate extends Bizlet{

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 抵债时间晚于贷款发放时间
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String serialno = (String)this.getAttribute("serialno");
		String certtype = (String)this.getAttribute("certType");
		String certid = (String)this.getAttribute("certId");
		
		if(serialno == null){serialno="";}
		String sSql = "";
		
		//根据合同取客户编号
		CheckColumnGetCustomer cc = new CheckColumnGetCustomer();
		String columns = cc.getCustomerColumnContractserialno(Sqlca,DataConvert.toString(serialno));
		if(!columns.contains("@")){
			return "false";
		}
		
		//业务发起时间
		sSql = "select ba.inputdate from business_apply ba where ba.serialno='"+escapeQuotes(serialno)+"'";
		// The two values are compared as strings, so the ordering is only chronological when both
		// use the same fixed-width, year-first format.
		String inputdate = Sqlca.getString(sSql);
		
		//比较抵债时间与贷款发放时间
		return Sqlca.getString("select case when '"+escapeQuotes(CheckColumnGetCustomer.replaceStr(columns, 7))+"'>'"+escapeQuotes(inputdate)+"' then 'true' else 'false' end from dual");
	}
}
