/*
 * Transaction script that validates and initializes nothing (check returns null), builds the
 * accounting entries in run, and saves through the shared ledger update, which runs only when
 * entries or change logs exist.
 */
package com.velvora.app.account.trans.script.Asset;

import com.velvora.app.account.jbo.transaction.LoanTransaction;
import com.velvora.app.account.trans.script.AbstractTransferScript;

import java.util.ArrayList;

/**
 * 关联收入账户交易
 */
public class AssetRelativeIncome extends AbstractTransferScript {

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
