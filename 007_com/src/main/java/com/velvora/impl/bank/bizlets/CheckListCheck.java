/*
 * Bizlet step whose run ignores the transaction and its attributes and returns null.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckListCheck extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		return null;	
	}
}
