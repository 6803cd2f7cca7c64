/*
 * Runs after a change application is approved. It sets the given status on every Loan_Change row
 * whose relativeserialno equals the change serial number, then returns "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 变更申请审批通过后，更改状态
 * */
public class UpdateLoanChange extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sChangeSerialNo = (String)this.getAttribute("changeSerialNo");
		String status = (String)this.getAttribute("status");
		Sqlca.executeSQL(" update Loan_Change set Status='"+quote(status)+"' where relativeserialno = '"+quote(sChangeSerialNo)+"' ");
		return "true";
	}

	/**
	 * Doubles single quotes so the value stays inside an SQL literal; null comes back as null.
	 */
	private static String quote(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}
