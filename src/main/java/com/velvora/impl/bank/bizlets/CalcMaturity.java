/*
 * Computes a loan's maturity date from the put-out date, term flag and term read from bizlet
 * attributes, returning an empty string instead of null.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CalcMaturity extends Bizlet {
	@Override
	public Object run(Transaction transaction) throws Exception {

		String LoanTermFlag = (String) this.getAttribute("LoanTermFlag");
		String LoanTerm = (String) this.getAttribute("LoanTerm"); // 期限
		String PutOutDate = (String) this.getAttribute("PutOutDate");

		if (LoanTermFlag == null)
			LoanTermFlag = "";
		if (LoanTerm == null)
			LoanTerm = "";
		if (PutOutDate == null)
			PutOutDate = "";

		// An empty or non-numeric LoanTerm makes parseInt throw NumberFormatException.
		String MaturityDate = DateTools.getMaturityDate(PutOutDate,
				LoanTermFlag, Integer.parseInt(LoanTerm));
		if (MaturityDate == null)
			MaturityDate = "";

		return MaturityDate;
	}

}
