/*
 * Transaction script that validates nothing, initializes nothing, builds the accounting entries in
 * run, and saves through the shared ledger update, which is skipped when nothing was produced.
 */
package com.velvora.app.account.trans.script;

import com.velvora.app.account.exception.LoanException;
import com.velvora.app.account.jbo.transaction.LoanTransaction;

import java.util.ArrayList;

public class dunPayOut extends AbstractTransferScript {

	public ArrayList<String> check(LoanTransaction t) throws LoanException,
			Exception {
		return new ArrayList<>();
	}

	public void init(LoanTransaction t){
		
	}

	public void run(LoanTransaction t) throws LoanException, Exception {
		t.createAccountingEntryList();
	}
	
	public void saveLoanTransaction(LoanTransaction t) throws Exception{
		super.saveLoanTransaction(t);
	}

}
