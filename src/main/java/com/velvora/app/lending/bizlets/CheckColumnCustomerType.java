/*
 * Returns "true" on every call without reading any attribute or querying the database.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 客户类型校验，固定返回true
 */
public class CheckColumnCustomerType extends Bizlet
{

	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		String flag = "true";//true-是,false-否
	
		return flag;
	}

}
