/*
 * Sets the registration status and the handling user on the guaranty_info rows that match both the
 * guaranty ID and the business serial number (ObjectNo), then returns "SUCCESS".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateGuarantyBusinessStatus extends Bizlet{
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sGuarantyID = (String)this.getAttribute("GuarantyID");//担保物编号
		String sFlag = (String)this.getAttribute("Flag");	
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sRegistStatus = (String)this.getAttribute("RegistStatus");
		String sUserID = (String)this.getAttribute("UserID");
		
		// A missing guaranty ID, serial number or status becomes an empty string; UserID is not
		// defaulted.
		if(sGuarantyID ==null) sGuarantyID ="";
		if(sSerialNo ==null) sSerialNo ="";
		if(sRegistStatus ==null) sRegistStatus ="";
		
		Sqlca.executeSQL(" update guaranty_info set REGISTSTATUS='"+escapeSql(sRegistStatus)+"',DEALUSERID='"+escapeSql(sUserID)+"' where ObjectNo='"+escapeSql(sSerialNo)+"' and GuarantyID = '"+escapeSql(sGuarantyID)+"' ");
		
		return "SUCCESS";
	}

	/**
	 * Doubles single quotes so the value stays inside its SQL literal. Null passes through
	 * unchanged.
	 */
	private static String escapeSql(String s) {
		return s == null ? null : s.replace("'", "''");
	}

}
