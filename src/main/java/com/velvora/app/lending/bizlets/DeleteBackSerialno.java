/*
 * Deletes back_serialno rows whose SERIALNO equals the BillNo attribute, with quotes doubled.
 * Always returns "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteBackSerialno extends Bizlet {

	/**
	 * 删除指定流水号的back_serialno记录
	 * 
	 * @param (String) BillNo 流水号
	 * @return (String) "true"
	 * 
	 */	
	public Object run(Transaction Sqlca) throws Exception {
		
		String sSql ="";
		
		String sBillNo = (String)this.getAttribute("BillNo");
		// String.valueOf turns a null BillNo into the text "null", so the delete then targets
		// SERIALNO 'null'.
		sSql = "delete back_serialno where SERIALNO = '"+String.valueOf(sBillNo).replace("'", "''")+"'";
		Sqlca.executeSQL(sSql);			
		return "true";
	}

}
