/*
 * Opens a field-survey flow for an object. It writes one FLOW_OBJECT row and one FLOW_TASK row at
 * the first phase of a fixed flow, both under the user given by UserID and stamped with the same
 * current time. It returns the object number and the new task serial joined by "@", e.g.
 * "A100@T200". No commit is made here.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import org.apache.commons.lang.StringEscapeUtils;

//生成实地调查任务起
public class InsertSiteInfo extends Bizlet
{
	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		//获取入参
		String sObjectNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));//对象编号
		String sUserId = DataConvert.toString((String)this.getAttribute("UserID"));//用户ID
		//通过用户ID得到用户
		ASUser user = new ASUser(sUserId,Sqlca);	
		String sPhaseNo = "";//当前阶段编号
		//生成流程任务流水号
		String sSerialNo = DBFunction.getSerialNo("FLOW_TASK", "SerialNo",Sqlca);
		//取得系统时间
		String sNow = StringFunction.getTodayNow();
		// The object row stores sNow as CurBeginTime, sets the same user as CurUserID, and leaves
		// InputDate and the current user name and org fields empty.
		String sSql = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName," +
				" OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) " +
				" values ('FieDsurveyType','"+StringEscapeUtils.escapeSql(sObjectNo)+"','0100','FieDsurveyApply','CBFieDsurveyFlow','现场调查流程','0010','现场调查分发','" + StringEscapeUtils.escapeSql(user.OrgID) + "','" + StringEscapeUtils.escapeSql(user.BelongOrgName) +
				"','"+StringEscapeUtils.escapeSql(user.UserID)+"','"+StringEscapeUtils.escapeSql(user.UserName)+"','',"+
				" '"+sNow+"', '"+StringEscapeUtils.escapeSql(user.UserID)+"','','','')" ;
		Sqlca.executeSQL(sSql);
		//插入FLOW_TASK表
		sSql = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName," +
				" OrgID,UserID,UserName,OrgName,BegInTime)  values ('"+sSerialNo+"','FieDsurveyType','"+StringEscapeUtils.escapeSql(sObjectNo)+"','0100','FieDsurveyApply'," +
				"'CBFieDsurveyFlow','现场调查流程','0010','现场调查分发'," +
				"'" + StringEscapeUtils.escapeSql(user.OrgID) +"','" + StringEscapeUtils.escapeSql(user.UserID) + "','" + StringEscapeUtils.escapeSql(user.UserName) + "','" + StringEscapeUtils.escapeSql(user.BelongOrgName) + "','" + sNow + "' )";
		// The task row uses the serial number drawn above and the same flow, phase and time as the
		// object row, so the two records line up.
		Sqlca.executeSQL(sSql);
		// Joining with "@" returns both keys in one string, e.g. object "A100" and task "T200"
		// give "A100@T200".
		String sReturnStr = sObjectNo + "@" + sSerialNo ;
		return sReturnStr;
	}
}
//生成实地调查任务止
