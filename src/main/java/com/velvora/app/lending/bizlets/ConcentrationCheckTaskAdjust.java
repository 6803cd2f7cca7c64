/*
 * Moves a quality-check approval task to another user and org and records the change. run first
 * reads the task's current UserID and OrgID from FLOW_TASK. It then writes the new assignee to
 * flow_object, flow_task and concentration_check. Last, it adds a TaskAdjust row to system_log
 * with the old and new values and a text built by getDescribe. It returns S when every step
 * succeeds; any exception is swallowed and gives F, and statements already executed are not undone
 * here.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 集中作业质检审批任务调整
 */
public class ConcentrationCheckTaskAdjust extends Bizlet{

	
	public Object run(Transaction Sqlca) {
		
		String flag = "F";//默认为失败
		String oldUserId="";
		String oldOrgId="";	
		try{
			String sObjectType = DataConvert.toString((String)this.getAttribute("ObjectType"));	
			String sObjectNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));	//合同号	
			String sUserID = DataConvert.toString((String)this.getAttribute("UserID"));
			String sUserName = DataConvert.toString((String)this.getAttribute("UserName"));
			String sOrgID = DataConvert.toString((String)this.getAttribute("OrgID"));
			String sOrgName = DataConvert.toString((String)this.getAttribute("OrgName"));
			String sSerialNo=DataConvert.toString((String)this.getAttribute("SerialNo"));
			String sInputUserID=DataConvert.toString((String)this.getAttribute("InputUserID"));//当前操作用户的UserID		
			// The acting user's org goes into the log's OrgID. The target user's own org supplies
			// the new org name and ID in the log, independent of the OrgID attribute written to
			// flow_task.
			ASUser sInputUser=new ASUser(sInputUserID,Sqlca);
			ASUser sCurUser=new ASUser(sUserID,Sqlca);
			ASOrg  sCurOrg=sCurUser.BelongOrg;
			ASOrg  sInputOrg=sInputUser.BelongOrg;
			
			//记录跟踪日志：调整前的任务用户和机构
			ASResultSet rs2 = Sqlca.getASResultSet(" select UserID,OrgID from FLOW_TASK " +
					"where SerialNo='"+StringEscapeUtils.escapeSql(sSerialNo)+"'");
			if (rs2.next()) {
				oldUserId = DataConvert.toString(rs2.getString("UserID"));
				oldOrgId = DataConvert.toString(rs2.getString("OrgID"));				
			}
			// If no task row matches, the old user and org stay empty strings in the log.
			rs2.getStatement().close();
							
			//更新流程对象
			Sqlca.executeSQL("update flow_object set curUserID = '"+StringEscapeUtils.escapeSql(sUserID)+"' , " +
					"curOrgID = '"+StringEscapeUtils.escapeSql(sOrgID)+"' where objecttype='"+StringEscapeUtils.escapeSql(sObjectType)+"' and objectNo = '"+StringEscapeUtils.escapeSql(sObjectNo)+"'");
			
			//更新任务				
			Sqlca.executeSQL("update flow_task set userid='"+StringEscapeUtils.escapeSql(sUserID)+"' , username = '"+StringEscapeUtils.escapeSql(sUserName)+"' , " +
							"orgid = '"+StringEscapeUtils.escapeSql(sOrgID)+"' , orgname = '"+StringEscapeUtils.escapeSql(sOrgName)+"' " +
							"where serialno='"+StringEscapeUtils.escapeSql(sSerialNo)+"'");
			
			// Quality-check rows are matched by a putoutno equal to the object number.
			Sqlca.executeSQL("update concentration_check set checkuserid='"+StringEscapeUtils.escapeSql(sUserID)+"' where putoutno='"+StringEscapeUtils.escapeSql(sObjectNo)+"'");
			
			String sEventDescribe = getDescribe(oldUserId,oldOrgId,sCurUser,sCurOrg,Sqlca);				

			String sTelSerialNo = DBFunction.getSerialNo("system_log", "SerialNo", Sqlca);
			// OccurTime joins the business date and the current time into one string.
			Sqlca.executeSQL("insert into system_log(SerialNo,OccurTime,EventType,EventDescribe,OrgID,UserID,LastStatus,ModifiedStatus,LastStatus2,ModifiedStatus2,RelativeNo,RelativeMsg)" +
					" VALUES('"+sTelSerialNo+"','"+SystemConfig.getBusinessDate(Sqlca.conn)+ StringFunction.getNow()+"'," +
					"'TaskAdjust','"+StringEscapeUtils.escapeSql(sEventDescribe)+"'," +	
					"'"+StringEscapeUtils.escapeSql(sInputOrg.OrgID)+"'," +
					"'"+StringEscapeUtils.escapeSql(sInputUserID)+"'," +
					"'"+StringEscapeUtils.escapeSql(oldUserId)+"'," +
					"'"+StringEscapeUtils.escapeSql(sUserID)+"'," +
					"'"+StringEscapeUtils.escapeSql(oldOrgId)+"'," +
					"'"+StringEscapeUtils.escapeSql(sCurOrg.OrgID)+"'," +
					"'"+StringEscapeUtils.escapeSql(sObjectNo)+"'," +
					"'"+StringEscapeUtils.escapeSql(sObjectType)+"')");

			flag = "S";//成功 
					
		}catch(Exception ex){
			
		}		
		return flag;
	}	
	/**
	 * 拼写事件描述
	 * @param Sqlca
	 * @param sOldUserID，sOldOrgID 调整前用户UM和机构编号
	 * @param sCurUser，sCurOrg 当前用户对象和机构对象。
	 * @return sResult
	 * @throws Exception 
	 */
	private String getDescribe(String sOldUserID,String sOldOrgID,ASUser sCurUser,ASOrg sCurOrg,Transaction Sqlca) throws Exception {

		// Only a USER_INFO row with Status 1 supplies the old user's name.
		String sOldUserName = DataConvert.toString(Sqlca.getString(" select UserName from USER_INFO WHERE USERID='"+sOldUserID+"' and Status='1'"));
		String sOldOrgName = DataConvert.toString(Sqlca.getString(" select OrgName from ORG_INFO WHERE ORGID='"+sOldOrgID+"'"));
		String sResult= "";		
		// Example with old user U1 in org A and new user U2 in org B: the before part names U1 and
		// A, a slash separates it, and the after part names U2 and B.
		sResult = sResult + "调整前用户UM:"+sOldUserID+",姓名为:"+sOldUserName+",所属机构:"+sOldOrgName+" /";
		sResult = sResult + "调整后用户UM:"+sCurUser.UserID+",姓名为:"+sCurUser.UserName+",所属机构:"+sCurOrg.OrgName;
			
		return sResult;
	}
}
