/*
 * Creates one inspection task in CHECKUP_INFO, but only when Status is something other than "1".
 * Missing attributes become empty strings, and a missing or empty Status becomes "1", so in that
 * case nothing is written. A written row gets a new serial number, today's date, the org and ID of
 * the ASUser built from UserID, task status '01', and a role ID chosen from Event1 and ObjectType.
 * The method returns the string "true" on every path.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * <p>Title:插入检查任务记录。</p>
 * <p>状态不为1时，向CHECKUP_INFO插入一条检查任务。</p>
 */

public class InsertCheckUp extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sObjectType = (String)this.getAttribute("ObjectType");//对象类型(ApplyType、BusinessContract)
		String sRelativeSerialNo = (String)this.getAttribute("RelativeSerialNo");//用于标识展期/续授信/联保交易信息
		String sEventType = (String)this.getAttribute("EventType");
		String sEvent1 = (String)this.getAttribute("Event1");
		String sUserID = (String)this.getAttribute("UserID");
		String sEventDescribe = (String)this.getAttribute("EventDescribe");
		String sStatus = (String)this.getAttribute("Status");
		
		if(sObjectNo == null) sObjectNo = "";
		if(sObjectType == null) sObjectType = "";
		if(sEventType == null) sEventType = "";
		if(sEvent1 == null) sEvent1 = "";
		if(sUserID == null) sUserID = "";
		if(sEventDescribe == null) sEventDescribe = "";
		// An empty Status is treated the same as a missing one, so both lead to the no-insert path
		// below.
		if(sStatus == null || sStatus.equals(""))sStatus = "1";
		if(sRelativeSerialNo == null) sRelativeSerialNo = "";
		
		String sResult = "true";
		
		if(!sStatus.equals("1")){
			// The ASUser loaded for UserID supplies InputOrgID and InputUserID for the row.
			ASUser CurUser = new ASUser(sUserID,Sqlca);
			String sDate = StringFunction.getToday();
			String sSerialNo = "";
			// A fresh CHECKUP_INFO.SerialNo is taken for every insert.
			sSerialNo = DBFunction.getSerialNo("CHECKUP_INFO", "SerialNo", Sqlca);
			String sPhaseNo = "";
			String sRoleID = "";
			//若是贷前检查
			if(sEvent1.equals("010"))
			{
				// Event1 "010" gives role A09. For "020", ObjectType SWContractApply gives SW8060
				// and any other type gives C04. Any other Event1 leaves RoleID empty.
				sRoleID = "A09";
			}
			//若是贷后检查
			else if(sEvent1.equals("020"))
			{
				//若是贷前联保协议检查
				if("SWContractApply".equals(sObjectType))
				{
					sRoleID = "SW8060";
				}
				//若是贷后联保协议检查
				else
				{
					sRoleID = "C04";
				}

			}
			// Attribute values go through escapeSql before they are placed in the quoted literals.
			// For example, O'K is written as O''K.
			Sqlca.executeSQL(" insert into CHECKUP_INFO (TaskStatus,ObjectNo,EventDescribe,InputDate,ObjectType,SerialNo,InputOrgID,EventType1,InputUserID,EventType,RelativeSerialNo,RoleID) values ('01','"+escapeSql(sObjectNo)+"','"+escapeSql(sEventDescribe)+"','"+sDate+"','"+escapeSql(sObjectType)+"','"+sSerialNo+"','"+CurUser.OrgID+"','"+escapeSql(sEvent1)+"','"+CurUser.UserID+"','"+escapeSql(sEventType)+"','"+escapeSql(sRelativeSerialNo)+"','"+sRoleID+"')");
		}
		return sResult;
	}

	/**
	 * Returns null for null input and otherwise doubles every single quote.
	 */
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}
}
