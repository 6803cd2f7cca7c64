/*
 * Always returns "true" without reading any attribute or querying the database.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckColumnCustomerType extends Bizlet {
	
	public Object run(Transaction Sqlca) throws Exception {
		//地址可以用的标志
		String sFlag = "true";

		return sFlag;
		
	}

}
