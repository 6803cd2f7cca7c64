/*
 * Returns the end date that DateTools.getRelativeDate computes from the BeginDate, TermUnit and
 * Term attributes.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.accounting.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 获取到期日期
 *
 */
public class CalcDate extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		
		String sBeginDate = (String) this.getAttribute("BeginDate");//起始日期
		String sTermUnit = (String) this.getAttribute("TermUnit");//期限单位
		// A missing or non-numeric Term attribute makes Integer.valueOf throw before any date work
		// is done.
		int iTerm = Integer.valueOf((String) this.getAttribute("Term"));//期限
		
		String EndDate = DateTools.getRelativeDate(sBeginDate, sTermUnit, iTerm);
		return EndDate;
	}
}
