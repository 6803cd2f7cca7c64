/*
 * Clears the ISDEALING flag, setting it to '0', on the business_apply row whose serialno matches
 * the SerialNo attribute, then returns an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class ModifyIsDealing extends Bizlet{
	
	public Object run(Transaction Sqlca) throws Exception {
		// 取别传来的值。
		String sBusinessNo =  (String)this.getAttribute("SerialNo");
		String ReturnStr = "";
		// 单引号转义后拼入SQL
		String sEscapedNo = sBusinessNo == null ? null : sBusinessNo.replace("'", "''");
		// A null SerialNo is concatenated as the text null and matches only a row with that
		// literal serialno.
		String sUpdateSql = "update business_apply set ISDEALING ='0' where serialno = '"+ sEscapedNo+"'";
		Sqlca.executeSQL(sUpdateSql);
		
		return ReturnStr;
	}
	
	
}
