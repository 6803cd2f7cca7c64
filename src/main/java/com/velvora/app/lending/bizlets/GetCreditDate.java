/*
 * Builds a date range string from a start date and a number of months. The end date is the start
 * shifted by Month months, and both dates are formatted as year年month月day日 and joined by 起至.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GetCreditDate extends Bizlet {
	/**
	  输出日期格式化
	 */
	public Object run(Transaction Sqlca) throws Exception
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
		String sStartDate = (String) this.getAttribute("InpuDate");
		String sMonth     = (String) this.getAttribute("Month");
		String sEndDate = null;
	
		if(sStartDate == null) sStartDate = "";
		// A missing or empty Month means an offset of zero, and a non-numeric Month makes parseInt
		// throw NumberFormatException.
		if(sMonth == null || sMonth.length() == 0) sMonth = "0";
		//计算 sEndDate
		sEndDate = DateTools.getRelativeDate(sStartDate, "M", Integer.parseInt(sMonth.trim()));
		
		// new Date(String) parses with the legacy Date.parse rules and throws
		// IllegalArgumentException for text it cannot parse, including an empty InpuDate.
		sStartDate = sdf.format(new Date(sStartDate)).toString();
		sEndDate   = sdf.format(new Date(sEndDate)).toString();
		
		return sStartDate + " 起至 " + sEndDate;
	}
}
