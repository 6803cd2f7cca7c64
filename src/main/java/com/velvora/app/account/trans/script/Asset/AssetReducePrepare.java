/*
 * Transaction script whose check returns null and whose init does nothing; run builds the
 * accounting entries, and save defers to the shared ledger update, which is skipped when nothing
 * was produced.
 */
package com.velvora.app.account.trans.script.Asset;

import com.velvora.app.account.jbo.transaction.LoanTransaction;
import com.velvora.app.account.trans.script.AbstractTransferScript;

import java.util.ArrayList;

/**
 * 资产减少准备交易
 */
public class AssetReducePrepare extends AbstractTransferScript {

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
