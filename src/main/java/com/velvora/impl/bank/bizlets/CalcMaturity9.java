/*
 * Computes a maturity date through DateTools.getSZGMaturityDate from the put-out date and term
 * alone, without a term flag; a null result becomes an empty string.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CalcMaturity9 extends Bizlet {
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

		// An empty or non-numeric LoanTerm throws NumberFormatException before any date is
		// computed.
		String MaturityDate = DateTools.getSZGMaturityDate(PutOutDate,
				Integer.parseInt(LoanTerm));
		if (MaturityDate == null)
			MaturityDate = "";

		return MaturityDate;
	}
}
