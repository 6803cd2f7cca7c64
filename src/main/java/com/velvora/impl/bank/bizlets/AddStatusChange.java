/*
 * Writes one open status-change record to STATUSCHANGE_INFO for an object, stamped with today's
 * date, the acting user and that user's org, and returns the new record's serial number.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 写入状态变更信息表STATUSCHANGE_INFO
 */


public class AddStatusChange extends Bizlet{
	/**
	 * Doubles single quotes so each value stays inside its SQL literal, e.g. O'Brien becomes
	 * O''Brien; null is returned unchanged.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
public Object run(Transaction Sqlca)throws Exception{
		
		String sObjectType = (String)this.getAttribute("ObjectType");//类型
		String sObjectNo = (String)this.getAttribute("ObjectNo");//编号
		String sStatus = (String)this.getAttribute("Status");//状态
		String sUserID = (String)this.getAttribute("UserID");//用户
		
		// Null attributes become empty strings, so ASUser.getUser is called with "" when no UserID
		// is given.
		if(sObjectType == null){
			sObjectType = "";
		}	
		if(sObjectNo == null){
			sObjectNo = "";
		}
		if(sStatus == null){
			sStatus = "";
		}
		if(sUserID == null){
			sUserID = "";
		}
		
		// The user is loaded only to read its org ID, which is written as InputOrgID1.
		ASUser CurUser = ASUser.getUser(sUserID,Sqlca);

		String sSql = "";
		String sSerialNo = "";
		String sOrgID = CurUser.getOrgID();
		String sToday = StringFunction.getToday();
		
		sSerialNo = DBKeyHelp.getSerialNo("STATUSCHANGE_INFO","SerialNo",Sqlca);
		
		sSql = " insert into STATUSCHANGE_INFO(SerialNo,ObjectType,ObjectNO,Status,FinishFlag,InputDate,InputOrgID1,InputUserID1)"+
			   "  values('"+escapeSql(sSerialNo)+"','"+escapeSql(sObjectType)+"','"+escapeSql(sObjectNo)+"','"+escapeSql(sStatus)+"','0','"
			   +sToday+"','"+escapeSql(sOrgID)+"','"+escapeSql(sUserID)+"') ";
		
		// FinishFlag starts at '0'; the returned serial lets the caller find this row later.
		Sqlca.executeSQL(sSql);	

		return sSerialNo;
	}

}
