/*
 * Contract for an anti-fraud check run over two transactions.
 */
package com.velvora.app.logicCheck;

import com.velvora.are.sql.Transaction;

public interface IAntiFraudCheckModel {
	
	public Object run(Transaction Sqlca,Transaction yxdbsqlca) throws Exception ;
	
}
