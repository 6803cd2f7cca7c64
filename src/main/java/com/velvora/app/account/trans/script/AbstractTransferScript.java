/*
 * Base for transfer scripts: saving updates the ledger accounts only when the transaction holds at
 * least one change log or accounting entry.
 */
package com.velvora.app.account.trans.script;

import com.velvora.app.account.jbo.transaction.LoanTransaction;
import com.velvora.app.account.trans.ITransactionScript;

public abstract class AbstractTransferScript implements ITransactionScript {
	public void saveLoanTransaction(LoanTransaction t) throws Exception{
		if(t.getChangeLogList().isEmpty() && t.getEntryList().isEmpty()){
			return;
		}
		t.updateLedgerAccount();
	};

}
