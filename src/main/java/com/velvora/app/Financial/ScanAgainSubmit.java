/*
 * Closes the latest business_back row for an application by setting state 0, BackReason '1' and
 * the update time. It returns "FAIL" if either statement throws and "SUCCESS" otherwise.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class ScanAgainSubmit extends Bizlet { 
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sReturnMess = "SUCCESS";
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sMaxBackID = "";
		try{
			// The newest row by created_date is chosen, which is the same row SaveScanAgainInfo
			// updates.
			sMaxBackID = Sqlca.getString("select backid From business_back where serialno='"+escapeSql(sObjectNo)+"' and created_date =(select max(created_date) From business_back where serialno='"+escapeSql(sObjectNo)+"')");
			Sqlca.executeSQL("update business_back set state=0,BackReason='1',Updated_Date=sysdate where backid='"+escapeSql(sMaxBackID)+"'");
		}catch(Exception e){
			sReturnMess = "FAIL";
		}
		return sReturnMess;
	}

	private static String escapeSql(String s)
	{
		return s == null ? null : s.replace("'", "''");
	}

}
