/*
 * Transaction script whose init sets amt1 to 0 on the document's related business object before
 * run builds the accounting entries; check returns an empty list, and save defers to the shared
 * ledger update.
 */
package com.velvora.app.account.trans.script;

import com.velvora.app.account.exception.LoanException;
import com.velvora.app.account.jbo.BusinessObject;
import com.velvora.app.account.jbo.transaction.LoanTransaction;

import java.util.ArrayList;

/**
 * 跨天账户
 *
 */
public class SpanAccount extends AbstractTransferScript {

	public ArrayList<String> check(LoanTransaction tx) throws LoanException,
			Exception {
		return new ArrayList<>();
	}

	public void init(LoanTransaction lt) {
		BusinessObject bo = lt.getBizDocument().getRelativeBusinessObject();
		//自定义的初始化内容，设置属性可用bo.setAttributeValue(key,value)
		bo.setAttributeValue("amt1", 0);
	}

	public void run(LoanTransaction t) throws LoanException, Exception {
		t.createAccountingEntryList();
	}
	
	public void saveLoanTransaction(LoanTransaction t) throws Exception{
		super.saveLoanTransaction(t);
	}
}
