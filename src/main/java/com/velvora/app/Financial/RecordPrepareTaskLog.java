/*
 * Writes one Apply_Time row for a flow event. It first looks up the user names for the preparer,
 * flow user and acting user in user_info, with three separate queries. It then stores each ID next
 * to its name, together with the event type and the begin time supplied by the caller. The
 * database supplies SerialNo through sys_guid() and OccurTime as its current time formatted as
 * text.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class RecordPrepareTaskLog extends Bizlet {

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public String run(Transaction Sqlca) throws Exception
	{
		//得到参数
		String sBaSerialNo  = DataConvert.toString((String)this.getAttribute("BaSerialNo"));
		String sFlowNo      = DataConvert.toString((String)this.getAttribute("FlowNo")); 
		String sPrepareUserID     = DataConvert.toString((String)this.getAttribute("PrepareUserID")); 
		String sFlowUserID  = DataConvert.toString((String)this.getAttribute("FlowUserID")); 
		String sUserID      = DataConvert.toString((String)this.getAttribute("UserID")); 
		String sEventType  = DataConvert.toString((String)this.getAttribute("EventType")); 
		String sBeginTime  = DataConvert.toString((String)this.getAttribute("BeginTime")); 
		
		// 声明变量	
		String sPrepareUserName = "",sFlowUserName = "",sUserName = "";
		
		// 得到UserName
		sPrepareUserName = DataConvert.toString(Sqlca.getString("select UserName from user_info where UserID = '"+escapeLiteral(sPrepareUserID)+"'"));
		sFlowUserName = DataConvert.toString(Sqlca.getString("select UserName from user_info where UserID = '"+escapeLiteral(sFlowUserID)+"'"));
		sUserName = DataConvert.toString(Sqlca.getString("select UserName from user_info where UserID = '"+escapeLiteral(sUserID)+"'"));
		
		// 环节任务记录
		Sqlca.executeSQL(" insert into Apply_Time (SerialNo,BaSerialNo,FlowTaskNo,OccurTime,EventType,UserID,UserName,PrepareUserID,PrepareUserName,FlowUserID,FlowUserName,BeginTime) " +
				" values (sys_guid(),'"+escapeLiteral(sBaSerialNo)+"','"+escapeLiteral(sFlowNo)+"',to_char(Sysdate,'yyyy/mm/dd hh24:mi:ss'), " +
				" '"+escapeLiteral(sEventType)+"', '"+escapeLiteral(sUserID)+"', '"+escapeLiteral(sUserName)+"', '"+escapeLiteral(sPrepareUserID)+"', '"+escapeLiteral(sPrepareUserName)+"'," +
				" '"+escapeLiteral(sFlowUserID)+"', '"+escapeLiteral(sFlowUserName)+"','"+escapeLiteral(sBeginTime)+"' ) ");
		return "success";
	}

}
