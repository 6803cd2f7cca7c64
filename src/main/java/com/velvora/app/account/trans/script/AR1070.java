/*
 * Transaction script that builds accounting entries in run. On save, after the shared ledger
 * update, it logs a change to the ActualAmount of a legal fee record of the related receivable
 * account. It takes the new value from the document's ACTBALANCE.
 */
package com.velvora.app.account.trans.script;

import com.velvora.app.account.exception.LoanException;
import com.velvora.app.account.jbo.BusinessObject;
import com.velvora.app.account.jbo.LegalAccount;
import com.velvora.app.account.jbo.masterAccount.ReceivableAccount;
import com.velvora.app.account.jbo.transaction.LoanTransaction;

import java.util.ArrayList;

public class AR1070 extends AbstractTransferScript {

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
		BusinessObject bo = tx.getBizDocument().getRelativeBusinessObject();
		if(!ReceivableAccount.class.isInstance(bo))
			throw new LoanException("账户对象类型不正确！");
		ReceivableAccount acct = (ReceivableAccount)bo;
		ArrayList<LegalAccount> legalAccountList = acct.getLegalAccountList();
		String sSerialNo="";
		double actualAmount = 0.0;
		double payAmount = 0.0;
		// Each pass overwrites the serial number and both amounts, so after the loop they hold the
		// final entry's values; an empty list leaves the serial number empty and triggers the
		// exception below.
		for (int i = 0; i < legalAccountList.size(); i++) {	
			LegalAccount legalAccount = legalAccountList.get(i);
			sSerialNo = legalAccount.getAttributeStringValue("SERIALNO");
			actualAmount = legalAccount.getAttributeDoubleValue("ACTUALAMOUNT");
			payAmount = legalAccount.getAttributeDoubleValue("PAYAMOUNT");
		}
		if(sSerialNo.length() == 0){
			throw new Exception("没有流水号，请查看初始化信息");
		}
		// The new value adds the document's ACTBALANCE to the current actual amount; for example
		// 300.0 plus 50.0 logs a change from 300.0 to 350.0.
		tx.setBusinessChangeLog("LegalFare", sSerialNo, "ActualAmount", actualAmount, actualAmount + tx.getBizDocument().getAttributeDoubleValue("ACTBALANCE"));
	}

}
