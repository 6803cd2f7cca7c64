/*
 * Creates a warning record in CHECKUP_INFO with TaskStatus '01'. The handling role is chosen from
 * the warning type in the Event1 attribute. The input organization and user come from the user
 * looked up by UserID. Nothing is written when Status is missing, empty or "1", yet "true" is
 * returned in every case.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 描述：<br>
 * 插入预警信息
 *
 */
public class InsertCheckUp extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		// 取得参数集合
		String sObjectNo = (String) this.getAttribute("ObjectNo");// 对象编号
		String sObjectType = (String) this.getAttribute("ObjectType");// 对象类型
		String sRelativeSerialNo = (String) this.getAttribute("RelativeSerialNo");//关联流水
		String sEventType = (String) this.getAttribute("EventType");// 预警阶段
		String sEventType1 = (String) this.getAttribute("Event1");// 预警品种
		String sUserID = (String) this.getAttribute("UserID");// 用户编号
		String sEventDescribe = (String) this.getAttribute("EventDescribe");// 预警描述
		String sStatus = (String) this.getAttribute("Status");// 预警状态
		if (sObjectNo == null) sObjectNo = "";
		if (sObjectType == null) sObjectType = "";
		if (sEventType == null) sEventType = "";
		if (sEventType1 == null) sEventType1 = "";
		if (sUserID == null) sUserID = "";
		if (sEventDescribe == null) sEventDescribe = "";
		// A missing or empty Status counts as "1", which skips the insert below.
		if (sStatus == null || sStatus.equals("")) sStatus = "1";
		if (sRelativeSerialNo==null) sRelativeSerialNo="";
		String sReturn = "true";

		if (!sStatus.equals("1")) {
			ASUser CurUser = ASUser.getUser(sUserID, Sqlca);
			String sToday = StringFunction.getToday();
			// The serial number is drawn only on the inserting path, so no key is used up when
			// nothing is written.
			String sSerialNo = DBKeyHelp.getSerialNo("CHECKUP_INFO",
					"SerialNo", Sqlca);
			//按预警品种确定处理角色
			String sSql = "";
			String RoleID="";
			
			// "010" maps to role A09; "020" maps to SW8060 for SWContractApply objects and to C04
			// for any other type; any other value leaves RoleID empty.
			if(sEventType1.equals("010")){
				RoleID="A09";
			}
			else if(sEventType1.equals("020"))
			{
				
				if("SWContractApply".equals(sObjectType))
				{
					 RoleID="SW8060";
				}
				else
				{
					RoleID="C04";
				}
				
			}
			
			sSql = " insert into CHECKUP_INFO (TaskStatus,ObjectNo,EventDescribe,InputDate,ObjectType,SerialNo,InputOrgID,EventType1,InputUserID,EventType,RelativeSerialNo,RoleID) "
					+ "values ('01','"
					+ escapeQuotes(sObjectNo)
					+ "','"
					+ escapeQuotes(sEventDescribe)
					+ "','"
					+ sToday
					+ "','"
					+ escapeQuotes(sObjectType)
					+ "','"
					+ escapeQuotes(sSerialNo)
					+ "','"
					+ escapeQuotes(CurUser.getOrgID())
					+ "','"
					+ escapeQuotes(sEventType1)
					+ "','"
					+ escapeQuotes(CurUser.getUserID())
					+ "','"
					+ escapeQuotes(sEventType)
					+ "','"
					+ escapeQuotes(sRelativeSerialNo)
					+ "','"
					+RoleID
					+ "')";
			Sqlca.executeSQL(sSql);
		}
		return sReturn;
	}

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
