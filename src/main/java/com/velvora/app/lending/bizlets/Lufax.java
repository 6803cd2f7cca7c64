/*
 * Passes the ObjectNo attribute to LufaxBorrowerApply.requestDeal and returns its result
 * unchanged.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.LufaxBorrowerApply;

public class Lufax  extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		LufaxBorrowerApply lufax = new LufaxBorrowerApply(Sqlca);
		return lufax.requestDeal(sObjectNo);
	}
}
