/*
 * Transaction script whose check and init do nothing. Its run builds the accounting entries. Its
 * save first runs the shared ledger update, then marks every legal fee record of the related
 * receivable account as paid off, through one change log per record.
 */
package com.velvora.app.account.trans.script;

import com.velvora.app.account.exception.LoanException;
import com.velvora.app.account.jbo.BusinessObject;
import com.velvora.app.account.jbo.LegalAccount;
import com.velvora.app.account.jbo.masterAccount.ReceivableAccount;
import com.velvora.app.account.jbo.transaction.LoanTransaction;

import java.util.ArrayList;

public class AR1060 extends AbstractTransferScript {

	public ArrayList<String> check(LoanTransaction tx) throws LoanException,
			Exception {
		return new ArrayList<>();
	}

	public void init(LoanTransaction tx) throws LoanException {

	}

	public void run(LoanTransaction tx) throws LoanException, Exception {
		tx.createAccountingEntryList();	
	}
	
	public void saveLoanTransaction(LoanTransaction tx) throws Exception{
		super.saveLoanTransaction(tx);
		// The related object must be a ReceivableAccount; any other type, null included, fails
		// here before any change log is written, since isInstance returns false for null.
		BusinessObject bo = tx.getBizDocument().getRelativeBusinessObject();
		if(!ReceivableAccount.class.isInstance(bo))
			throw new LoanException("账户对象类型不正确！");
		ReceivableAccount acct = (ReceivableAccount)bo;
		ArrayList<LegalAccount> legalAccountList = acct.getLegalAccountList();
		String sSerialNo="";
		for (int i = 0; i < legalAccountList.size(); i++) {	
			LegalAccount legalAccount = legalAccountList.get(i);
			sSerialNo = legalAccount.getAttributeStringValue("SERIALNO");
			// Each record is logged in table LegalFare under its SERIALNO, moving PAYOFFFLAG from
			// "0" to "1"; an empty list logs nothing.
			tx.setBusinessChangeLog("LegalFare", sSerialNo, "PAYOFFFLAG", "0", "1");
		}
	}

}
