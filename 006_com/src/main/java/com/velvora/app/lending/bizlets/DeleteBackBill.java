/*
 * Deletes back_bill rows matching both PutOutNo and BillNo. A null input becomes an empty string,
 * and single quotes are doubled before use. Always returns "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteBackBill extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {

		String sPutOutNo = (String)this.getAttribute("PutOutNo");
		String sBillNo="";
		if(sPutOutNo==null) sPutOutNo="";
		
		sBillNo = (String)this.getAttribute("BillNo");
		if(sBillNo==null) sBillNo="";
		
		Sqlca.executeSQL(" delete from back_bill where PutOutNo = '"+sPutOutNo.replace("'", "''")+"' and BillNo = '"+sBillNo.replace("'", "''")+"' ");
		
		return "true";
	}

}
