/*
 * Transaction script with no validation (check returns null) and no initialization; run builds the
 * accounting entries, and save hands over to the shared ledger update.
 */
package com.velvora.app.account.trans.script.Asset;

import com.velvora.app.account.jbo.transaction.LoanTransaction;
import com.velvora.app.account.trans.script.AbstractTransferScript;

import java.util.ArrayList;

public class DZ1095 extends AbstractTransferScript {

	@Override
	public ArrayList<String> check(LoanTransaction lt) throws Exception {
		return null;
	}

	@Override
	public void init(LoanTransaction lt) throws Exception {
		
	}

	@Override
	public void run(LoanTransaction lt) throws Exception {
		lt.createAccountingEntryList();	
	}

	@Override
	public void saveLoanTransaction(LoanTransaction t) throws Exception {
		super.saveLoanTransaction(t);
	}

}
