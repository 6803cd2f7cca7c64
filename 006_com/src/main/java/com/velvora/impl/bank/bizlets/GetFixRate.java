/*
 * Gets a fixed loan rate by chaining two bizlets on the same transaction. CalcTermMonth first
 * turns the term flag, term and put-out date into a month count. GetLoanRate then receives that
 * count as LoanTerm, with RateType 'FIX'.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class GetFixRate extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{
		String sBusinessType = (String)getAttribute("BusinessType");
		String sBusinessSubType = (String)getAttribute("BusinessSubType");
		String sLoanTermFlag = (String)getAttribute("LoanTermFlag");
		String sLoanTerm = (String)getAttribute("LoanTerm");
		String sPutOutDate = (String)getAttribute("PutOutDate");
		if(sBusinessType == null) sBusinessType = "";
		if(sBusinessSubType == null) sBusinessSubType = "";
		if(sLoanTermFlag == null) sLoanTermFlag = "";
		if(sLoanTerm == null) sLoanTerm = "";
		if(sPutOutDate == null) sPutOutDate = "";

		String sResult = "0";
		String sBusinessRate = "0.0";
		
		Bizlet bizlet;
		
		bizlet = new CalcTermMonth();
		bizlet.setAttribute("LoanTermFlag",sLoanTermFlag);
		bizlet.setAttribute("LoanTerm",sLoanTerm);
		bizlet.setAttribute("PutOutDate",sPutOutDate);
		// The computed month count replaces the raw LoanTerm, so GetLoanRate never sees the
		// original term or its flag.
		sResult = (String)bizlet.run(Sqlca);	
		sLoanTerm = sResult;
		
		bizlet = new GetLoanRate();
		bizlet.setAttribute("BusinessType",sBusinessType);
		bizlet.setAttribute("BusinessSubType",sBusinessSubType);
		bizlet.setAttribute("LoanTerm",sLoanTerm);
		// PutOutDate also serves as the rate's effective date.
		bizlet.setAttribute("EffDate",sPutOutDate);
		bizlet.setAttribute("RateType","FIX");
		sResult = (String)bizlet.run(Sqlca);
		
		// GetLoanRate's string is returned unchanged; the initial '0' is always overwritten.
		return sResult;
	}
}
