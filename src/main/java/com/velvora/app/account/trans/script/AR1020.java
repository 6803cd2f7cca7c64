/*
 * Records an impairment increase on a receivable account. run builds the accounting entries.
 * saveLoanTransaction first calls the parent's save, then logs the account's DEVALUEAMOUNT rising
 * by the document's ACTBALANCE. init does nothing, and check returns an empty message list, so it
 * never blocks the transaction.
 */
package com.velvora.app.account.trans.script;

import com.velvora.app.account.exception.LoanException;
import com.velvora.app.account.jbo.transaction.LoanTransaction;

import java.util.ArrayList;

/**
 * 应收账款减值
 *
 */
public class AR1020 extends AbstractTransferScript{

	@Override
	public void saveLoanTransaction(LoanTransaction loanTran) throws Exception {
		super.saveLoanTransaction(loanTran);
		
		String serialNo = loanTran.getBizDocument().getRelativeBusinessObject().getAttributeStringValue("SERIALNO");
		double oldDevalue = loanTran.getBizDocument().getRelativeBusinessObject().getAttributeDoubleValue("DEVALUEAMOUNT");
		double defaultBalance = loanTran.getBizDocument().getAttributeDoubleValue("ACTBALANCE");
		// The impairment grows by the transaction amount: a DEVALUEAMOUNT of 500 and an ACTBALANCE
		// of 120 give 620, and only the change-log entry below records it.
		double newDevalue = oldDevalue + defaultBalance;
		loanTran.setBusinessChangeLog("Account_Receivable", serialNo, "DEVALUEAMOUNT",oldDevalue, newDevalue);
	}

	@Override
	public void init(LoanTransaction loanTran) {
		
	}

	@Override
	public ArrayList<String> check(LoanTransaction loanTran)
			throws LoanException, Exception {
		ArrayList<String> alMessage = new ArrayList<String>();
		return alMessage;
	}
	
	public void run(LoanTransaction loanTran) throws LoanException,Exception{
		loanTran.createAccountingEntryList();
	}	
}
