/*
 * Declares one run method that takes two Transaction handles and returns an Object.
 */
package com.velvora.app.logicCheck;

import com.velvora.are.sql.Transaction;

public interface IAntiFraudCheckModel {

	public Object run(Transaction sqlca,Transaction businessSqlca) throws Exception;
}
