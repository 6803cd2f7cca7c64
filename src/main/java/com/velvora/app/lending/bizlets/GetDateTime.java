/*
 * Returns the current date and time from StringFunction as one string, date first, joined by an @
 * character.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 获取当前日期和时间 格式：日期@时间
 */
public class GetDateTime extends Bizlet 
{
	
	
	public Object run(Transaction Sqlca) throws Exception
	{
		System.out.println(10086);
		return StringFunction.getToday()+"@"+StringFunction.getNow();
	}
	

}
