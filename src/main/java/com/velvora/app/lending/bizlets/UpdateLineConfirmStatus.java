/*
 * Confirms and freezes a credit line, then returns "1". The cl_info row gets confirmstatus and
 * FreezeFlag '1', the confirming user, and a confirm time made of today's date and the current
 * time.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateLineConfirmStatus extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sLineID = (String)this.getAttribute("LineID");
		String sInputUserID = (String)this.getAttribute("InputUserID");
		String sSql = "";
		sSql = "update cl_info set confirmstatus = '1',FreezeFlag = '1',confirmtime='"+StringFunction.getToday()+" "+StringFunction.getNow()+"',confirmuserid='"+escapeQuotes(sInputUserID)+"'"
			 +" where lineid = '"+escapeQuotes(sLineID)+"'";
		Sqlca.executeSQL(sSql);
		return "1";
	}

	/**
	 * Doubles single quotes so the value stays inside its SQL literal. Null passes through
	 * unchanged.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
