/*
 * Relies entirely on what the transaction and its business document already hold. No attributes
 * are prepared before the transaction creates its accounting entry list, and saving goes through
 * the base class unchanged.
 */
package com.velvora.app.account.trans.script.Receivable;

import com.velvora.app.account.jbo.transaction.LoanTransaction;
import com.velvora.app.account.trans.script.AbstractTransferScript;

import java.util.ArrayList;

public class PayLegalFare extends AbstractTransferScript{
	@Override
	public void init(LoanTransaction LoanTransaction) throws Exception {
	
	};
	@Override
	public void run(LoanTransaction LoanTransaction) throws Exception {

		LoanTransaction.createAccountingEntryList();
	};
	@Override
	public ArrayList<String> check(LoanTransaction LoanTransaction) throws Exception {
		
		return null;
	};
	@Override
	public void saveLoanTransaction(LoanTransaction LoanTransaction) throws Exception {
		super.saveLoanTransaction(LoanTransaction);		
	};
	

}
