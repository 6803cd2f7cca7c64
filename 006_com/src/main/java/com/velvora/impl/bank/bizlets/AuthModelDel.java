/*
 * Deletes an authorization number's user assignments in AUTH_USER and then its model rows in
 * AUTH_MODEL, returning "1". The AUTH_CATALOG row is not touched.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 权限删除
 **/

public class AuthModelDel extends Bizlet{
	
	public Object run(Transaction Sqlca) throws Exception {
		
		String sAuthNo = (String)this.getAttribute("AuthNo"); //AuthNo
		if(sAuthNo == null) sAuthNo = "";
		sAuthNo = sAuthNo.replace("'", "''");
		
		String sLevel= "";
		String sql = "";
		
		sql = " delete from AUTH_USER where AuthNo = '" + sAuthNo + "'";
		Sqlca.executeSQL(sql);
		
		sql = " delete from AUTH_MODEL where AuthNo = '" + sAuthNo + "'";
		Sqlca.executeSQL(sql);
		
		return "1";
	}
	
}
