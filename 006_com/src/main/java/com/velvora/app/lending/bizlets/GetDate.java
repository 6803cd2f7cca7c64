/*
 * Reformats a 10-character date input as year 年 month 月 day 日. Any other value is returned
 * unchanged, and null becomes an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 将输入日期转换为 xxxx年xx月xx日 格式
 */
public class GetDate extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String sInputDate=(String)this.getAttribute("InputDate");
		if(sInputDate==null) sInputDate="";
		// Only length is checked: characters 0–3, 5–6 and 8–9 are kept, so whatever sits at
		// positions 4 and 7 is dropped.
		if(sInputDate.length()==10){
			sInputDate=sInputDate.substring(0,4)+"年"+sInputDate.substring(5,7)+"月"+sInputDate.substring(8,10)+"日";
		}
		return sInputDate;
	}
	

}
