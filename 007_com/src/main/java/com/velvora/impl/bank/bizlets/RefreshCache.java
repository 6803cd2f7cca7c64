/*
 * Reads the CacheName attribute into a local variable and returns null; run issues no SQL through
 * the transaction.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class RefreshCache extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception{
		String sCacheName = (String) this.getAttribute("CacheName");
		return null;
	}

}
