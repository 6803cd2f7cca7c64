/*
 * Returns the debt-repayment amount for a contract as the field at index 5 of the '@'-joined
 * customer columns from CheckColumnGetCustomer. It returns "false" when that string has no '@'.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckColumnApplyBusinessSum extends Bizlet{

	/**
	 * 抵债额度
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
		// With no '@' the column string cannot be split into fields, so the text "false" is
		// returned in place of an amount.
		if(!columns.contains("@")){
			return "false";
		}
		
		return CheckColumnGetCustomer.replaceStr(columns, 5);
	}
}
