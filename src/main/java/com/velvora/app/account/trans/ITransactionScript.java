/*
 * Declares four steps of a loan transaction script, each taking the same LoanTransaction: init,
 * check returning strings, run, and saveLoanTransaction.
 */
package com.velvora.app.account.trans;

import com.velvora.app.account.jbo.transaction.LoanTransaction;

import java.util.ArrayList;

public abstract interface ITransactionScript
{
	public abstract void init(LoanTransaction lt) throws Exception;
	public abstract ArrayList<String> check(LoanTransaction lt) throws Exception;
	public abstract void run(LoanTransaction lt) throws Exception;
	public abstract void saveLoanTransaction(LoanTransaction lt) throws Exception;
}
