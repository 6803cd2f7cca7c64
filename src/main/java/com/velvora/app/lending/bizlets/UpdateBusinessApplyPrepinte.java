/*
 * Writes the IsPrepinte flag onto one business application row and returns "Success" whatever the
 * row count.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateBusinessApplyPrepinte  extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sObjectno = (String)this.getAttribute("SerialNo");
		String sIsPrepinte = (String)this.getAttribute("IsPrepinte");
		
		if(sObjectno==null)sObjectno="CBCreditApply";
		// A missing flag is stored as an empty string; the update still runs.
		if(sIsPrepinte==null)sIsPrepinte="";
	
		String sSql = "update business_apply set IsPrepinte='"+sIsPrepinte.replace("'", "''")+"' where serialno ='"+sObjectno.replace("'", "''")+"'";
		Sqlca.executeSQL(sSql);
		return "Success";
	}

}
