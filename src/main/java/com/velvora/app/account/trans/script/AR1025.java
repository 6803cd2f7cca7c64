/*
 * Lowers a receivable account's DEVALUEAMOUNT by the document's ACTBALANCE. run builds the
 * accounting entries. saveLoanTransaction calls the parent's save first, then writes the old and
 * new impairment to the change log under Account_Receivable. check returns an empty list and init
 * does nothing.
 */
package com.velvora.app.account.trans.script;

import com.velvora.app.account.exception.LoanException;
import com.velvora.app.account.jbo.transaction.LoanTransaction;

import java.util.ArrayList;

/**
 * 账面价值增加
 *
 */
public class AR1025 extends AbstractTransferScript {
	@Override
	public ArrayList<String> check(LoanTransaction loanTran) throws LoanException, Exception {
		ArrayList<String> alMessage = new ArrayList<String>();
		return alMessage;
	}

	@Override
	public void init(LoanTransaction loanTran) {
		
	}

	@Override
	public void run(LoanTransaction loanTran) throws LoanException, Exception {
		loanTran.createAccountingEntryList();
	}

	@Override
	public void saveLoanTransaction(LoanTransaction loanTran) throws Exception {
		super.saveLoanTransaction(loanTran);
		
		//变更前减值
		String serialNo = loanTran.getBizDocument().getRelativeBusinessObject().getAttributeStringValue("SERIALNO");
		double oldDevalue = loanTran.getBizDocument().getRelativeBusinessObject().getAttributeDoubleValue("DEVALUEAMOUNT");
		//本次交易金额
		double defaultBalance = loanTran.getBizDocument().getAttributeDoubleValue("ACTBALANCE");
		//变更后减值
		double newDevalue = oldDevalue - defaultBalance;
		
		// The change is only logged here, not set directly on the account: an old impairment of
		// 500 with an ACTBALANCE of 120 is logged as 500 to 380.
		loanTran.setBusinessChangeLog("Account_Receivable", serialNo, "DEVALUEAMOUNT",oldDevalue, newDevalue);
	}
}
