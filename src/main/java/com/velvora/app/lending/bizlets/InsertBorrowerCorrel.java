/*
 * Stamps a rcs_borrower_correlative row, matched by ID_BORROWER_CORREL, with the current time and
 * the updating user. Returns "success" whatever number of rows the update changed.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 描述：<br>
 *  更新Rcs_Borrower_Correlative业务数据更新调用该类
 *
 */
public class InsertBorrowerCorrel extends Bizlet{
	
	public Object run(Transaction Sqlca) throws Exception {
		
		String sID_BORROWER_CORREL = (String)this.getAttribute("ID_BORROWER_CORREL");//借款人主键
		String sUpdatedBy= (String)this.getAttribute("UpdatedBy");//用户ID
		if(sID_BORROWER_CORREL == null) sID_BORROWER_CORREL = "";
		if(sUpdatedBy == null) sUpdatedBy = "";
		
		// The time goes into Created_Date through to_date with the pattern 'yyyy/mm/dd
		// hh24:mi:ss', so the text from getTodayNow must match that pattern.
		Sqlca.executeSQL("update rcs_borrower_correlative set Created_Date = to_date('"+StringFunction.getTodayNow()+"','yyyy/mm/dd hh24:mi:ss')," +
				"Updated_By='" +escapeQuotes(sUpdatedBy)+ "'" +
				" where ID_BORROWER_CORREL ='" +escapeQuotes(sID_BORROWER_CORREL)+ "'");
		return "success";
	}

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	

}
