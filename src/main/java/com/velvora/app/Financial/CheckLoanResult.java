/*
 * Counts the object's PUTOUT_OPTION rows whose CheckupResult is '020' and answers "N" when there
 * is at least one, otherwise "Y".
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckLoanResult extends Bizlet {
	/**
	 * Returns "N" if any PUTOUT_OPTION row for the object has CheckupResult '020', otherwise "Y".
	 */
	public Object run(Transaction Sqlca) throws Exception{
		
		String ObjectNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));
		if(ObjectNo == null) ObjectNo = "";
		
		String sSql = "";
		String sCount = "";
		String sReturn = "Y";
		
		//查询检查结果为中止的记录数
		sSql = "select Count(1) from PUTOUT_OPTION where objectno='"+escapeSql(ObjectNo)+"' and CheckupResult = '020'";
		sCount = Sqlca.getString(sSql);
		// Count(1) always yields one row, so this parses a non-negative integer; for example "2"
		// gives 2, which returns "N".
		int aa = Integer.parseInt(sCount);
		if(aa > 0){
			sReturn = "N";
		}
		return sReturn;
	}

	/**
	 * Doubles single quotes so ObjectNo stays inside its SQL literal.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
