/*
 * Sets Status on every Loan_Change row whose relativeserialno equals the changeSerialNo attribute
 * and returns "true". Both values have single quotes doubled first.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateLoanChange extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String VChangeSerialNo = (String)this.getAttribute("changeSerialNo");
		String VStatus = (String)this.getAttribute("status");//状态
		Sqlca.executeSQL(" update Loan_Change set Status='"+quote(VStatus)+"' where relativeserialno = '"+quote(VChangeSerialNo)+"' ");
		return "true";
		
	}

	private static String quote(String s) {
		return s == null ? null : s.replace("'", "''");
	}

}
