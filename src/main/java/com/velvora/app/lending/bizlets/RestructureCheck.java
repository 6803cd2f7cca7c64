/*
 * A Bizlet whose run does nothing and always returns null.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class RestructureCheck extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		return null;
	}
	
}
