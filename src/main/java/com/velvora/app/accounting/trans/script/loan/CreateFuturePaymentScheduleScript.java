/*
 * Flags the transaction's first related Loan so its payment schedule is marked for update and its
 * balance is not, saves the transaction, and returns no new objects.
 */
package com.velvora.app.accounting.trans.script.loan;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.LoanException;

import java.util.ArrayList;

public class CreateFuturePaymentScheduleScript extends LoanTransactionScript {

	/**
	 * No validation; always returns an empty message list.
	 */
	@Override
	public ArrayList<String> check(BusinessObject transaction) throws LoanException,
			Exception {
		return new ArrayList<String>();
	}
	
	@Override
	public ArrayList<BusinessObject> run(BusinessObject transaction) throws LoanException, Exception {
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		// Takes only the first Loan related to the transaction.
		BusinessObject loan = transaction.getRelativeObjects("Loan").get(0);
		loan.setAttribute("UpdatePmtSchdFlag", "1");
		loan.setAttribute("IFUPDATEBALANCE", "NO");
		// Saving comes after both flags are set.
		save(transaction);
		// The result list is returned empty.
		return result;
	}
	
	
}
