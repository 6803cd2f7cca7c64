/*
 * Bizlet whose run ignores its transaction and always returns the string "1".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CountTheAwardLetter extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		return "1";
	}

}
