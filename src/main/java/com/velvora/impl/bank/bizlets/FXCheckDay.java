/*
 * Computes a date from the put-out date, the loan term unit flag and the loan term through
 * DateTools.getRelativeDate, and returns "" when the helper gives null.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class FXCheckDay extends Bizlet {
	
	public Object run(Transaction sqlca) throws Exception{
		
		String sLoanTermFlag = (String)this.getAttribute("LoanTermFlag");//贷款期限单位
		String sLoanTerm = (String)this.getAttribute("LoanTerm");//贷款期限

		String sPutOutDate = (String)this.getAttribute("PutOutDate");//放款日期
		
		if(sLoanTermFlag == null) sLoanTermFlag = "";
		// An absent or non-numeric LoanTerm makes Integer.parseInt below throw a
		// NumberFormatException, so the empty default does not avoid that error.
		if(sLoanTerm == null) sLoanTerm = "";
		if(sPutOutDate == null) sPutOutDate = "";
		
		String sReturn = DateTools.getRelativeDate(sPutOutDate, sLoanTermFlag, Integer.parseInt(sLoanTerm));
		if(sReturn == null)sReturn = "";
		
		return sReturn;
	}

}
