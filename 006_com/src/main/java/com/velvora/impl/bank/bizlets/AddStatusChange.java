/*
 * Opens a status-change record. It reads the object type, object number, status and user from the
 * attributes and looks up the user's organisation. It then draws a new SerialNo and inserts one
 * STATUSCHANGE_INFO row dated today with FinishFlag '0'. The new serial number is returned so the
 * caller can refer to that row.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class AddStatusChange extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String sObjectType = (String)this.getAttribute("ObjectType");//对象类型
		String sObjectNo = (String)this.getAttribute("ObjectNo");//对象编号
		String sStatus = (String)this.getAttribute("Status");//状态
		String sUserID = (String)this.getAttribute("UserID");//用户ID
		
		//定义变量
        String sOrgID = "";
        String sUpdateOrgID = "";//更新时操作人机构编码
        String sChangeDate = "";
        String sUpdateUserID = "";//更新时操作人
		
		// Nulls become empty strings, so the insert stores '' rather than the text null, and
		// ASUser is built from '' instead of null.
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sStatus == null) sStatus = "";
		if(sUserID == null) sUserID = "";
		
		ASUser user=new ASUser(sUserID,Sqlca);
        // The organisation comes from the user record rather than from an attribute, and fills
        // InputOrgID1.
        sOrgID = user.OrgID;	
	    sChangeDate = StringFunction.getToday();
	    String sql = "";
	   
	    String sSerialNo = DBFunction.getSerialNo("STATUSCHANGE_INFO","SerialNo",Sqlca);		
		sql = " insert into STATUSCHANGE_INFO(SerialNo,ObjectType,ObjectNO,Status,FinishFlag,"+
						"InputDate,InputOrgID1,InputUserID1) "+
					 " values('"+sSerialNo+"','"+quote(sObjectType)+"','"+quote(sObjectNo)+"','"+quote(sStatus)+"','"+
					 "0"+"','"+sChangeDate+"','"+quote(sOrgID)+"','"+quote(sUserID)+"') ";
				
		
		Sqlca.executeSQL(sql);		
		return sSerialNo;
	}

	private static String quote(String s)
	{
		// Doubles single quotes so values fit inside the SQL literals, e.g. a'b becomes a''b.
		return s == null ? null : s.replace("'", "''");
	}
}
