/*
 * Confirms and freezes a credit line. It sets confirmstatus and FreezeFlag to '1' on its cl_info
 * row and stamps confirmtime as today's date and the current time joined by one space. It also
 * records the confirming user, then returns "1".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateLineConfirmStatus extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String lineID = (String)this.getAttribute("LineID");//额度编号
		String InputUserID = (String)this.getAttribute("InputUserID");//填报人编号
		Sqlca.executeSQL("update cl_info set confirmstatus = '1',FreezeFlag = '1',confirmtime='"+StringFunction.getToday()+" "+StringFunction.getNow()+"',confirmuserid='"+escapeQuotes(InputUserID)+"' where lineid = '"+escapeQuotes(lineID)+"'");
		return "1";
	}

	/**
	 * Doubles single quotes so the value stays inside its SQL literal; null is returned unchanged
	 * and concatenates as the text null.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
