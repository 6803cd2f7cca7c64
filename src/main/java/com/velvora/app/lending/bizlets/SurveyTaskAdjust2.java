/*
 * Moves a survey task, found by the SerialNo attribute and ObjectType, to the user named by UserID
 * and records the change in system_log. run loads the operator and the target user with their
 * organisations. It then reads the user and org of the newest phase '0020' flow_task row before
 * any write, and these feed getDescribe, the LAST* fields of the flow object and the log. RoleID
 * "DSPMR0220" moves only the survey manager and that task. RoleID "DSPMR0280" resets the survey
 * record, deletes that task and hands the newest phase '0010' task and the flow object to the new
 * user. All SQL shares one Transaction, and exceptions are printed and reported as "error".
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

import java.sql.PreparedStatement;

/**
 * 调查任务调整
 */
public class SurveyTaskAdjust2 extends Bizlet 
{
	/**
	 * RoleID:            角色编号(必传)
	 * UserID：     进行任务调整的用户ID(必传) 
	 * UserName：      进行任务调整的用户姓名(必传) 
	 * InputUserID:    记录当前操作的用户
	 * ObjectNo:       对象编号（必传） | 
	 * ObjectType:       对象类型（必传）
	 * SerialNo：      申请编号（必传） | 
	 */	
	@Override
	public Object run(Transaction Sqlca) 
	{
		// Any exception from the steps below is caught and returned as "error". This method itself
		// issues no rollback.
		try {
	        	
	//		<AttributeChinese>对象编号</AttributeChinese>
			String sObjectNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));
			
	//		<AttributeChinese>对象类型</AttributeChinese>
			String sObjectType = DataConvert.toString((String)this.getAttribute("ObjectType"));
	
	//		<AttributeChinese>用户ID</AttributeChinese>
			String sUserID = DataConvert.toString((String)this.getAttribute("UserID"));
	
	//		<AttributeChinese>用户名</AttributeChinese>
			String sUserName = DataConvert.toString((String)this.getAttribute("UserName"));
	
	//		<AttributeChinese>流水号(供FlowTask用)</AttributeChinese>
			String sSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
	
	//		<AttributeChinese>操作用户ID</AttributeChinese>
			String sOpUserID = DataConvert.toString((String)this.getAttribute("InputUserID"));
			
	//		<AttributeChinese>对应角色编号</AttributeChinese>
			String sRoleID = DataConvert.toString((String)this.getAttribute("RoleID"));
			
			// The operator's org ends up in the log's OrgID. The target user's org goes into
			// ModifiedStatus2 and the description.
			ASUser InputUser = new ASUser(sOpUserID,Sqlca);
			
			ASUser User = new ASUser(sUserID,Sqlca);
			
			ASOrg UserOrg = User.BelongOrg;
			
			ASOrg OpUserOrg = InputUser.BelongOrg;
			
			String sLastUserID="",sLastOrgID="";
			String sToday = SystemConfig.getBusinessDate(Sqlca.conn);
			String sNowDate = StringFunction.getNow();
			// The business date and the current time, separated by a space, later become BegInTime
			// on the reopened task and CurBeginTime on the flow object.
			String sBeginTime = sToday+" "+sNowDate;
			// CURDEDUCTDATE read from PLOAN_SETUP is later stored as CURBEGINDATE.
			String sDeductDate = Sqlca.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP");
			String sEndTime = sDeductDate+" "+sNowDate;
	        
			// objectNo is compared with the application SerialNo, not the ObjectNo attribute. If
			// no phase '0020' task exists, the previous user and org stay "" and are logged that
			// way.
			ASResultSet rsTmp = Sqlca.getASResultSet(" select UserID,OrgID from FLOW_TASK where serialno = (select max(serialno) from flow_task where objectNo = '" +StringEscapeUtils.escapeSql(sSerialNo)+ "' and ObjectType = '"+ StringEscapeUtils.escapeSql(sObjectType) +"' and phaseno = '0020')");
			if(rsTmp.next()) 
			{
				sLastUserID = DataConvert.toString(rsTmp.getString("UserID"));
				sLastOrgID = DataConvert.toString(rsTmp.getString("OrgID"));
			}
	        // The result set's statement is closed before the next SQL runs on this transaction.
	        rsTmp.getStatement().close();
	        
	        String sDescribe = "";
	        sDescribe = getDescribe(sLastUserID,sLastOrgID,User,UserOrg,Sqlca);
	        String sSql1 = "" , sSql2 = "";
	        
	        // This role only redirects surveymanager and the newest phase '0020' task to the new
	        // user. Phase, times and org stay as they were.
	        if("DSPMR0220".equals(sRoleID)) //现场调查主管
	        {	          
		        sSql1 = "update FieldSurvey_Info set surveymanager = '"+StringEscapeUtils.escapeSql(sUserID)+"' where serialno = '"+StringEscapeUtils.escapeSql(sSerialNo)+"'";
		        Sqlca.executeSQL(sSql1);
		        
		        System.out.println("sql1:"+sSql1);
		        
		        // The update reuses the read's max(serialno) subquery, so it hits the same row
		        // whose old holder was captured.
		        sSql2 = "update flow_task set userid='"+StringEscapeUtils.escapeSql(sUserID)+"',username='"+StringEscapeUtils.escapeSql(sUserName)+"' where serialno = (select max(serialno) from flow_task where objectNo = '" +StringEscapeUtils.escapeSql(sSerialNo)+ "' and ObjectType = '"+ StringEscapeUtils.escapeSql(sObjectType) +"' and phaseno = '0020')";

		        System.out.println("sql2:"+sSql2);
		        
		        Sqlca.executeSQL(sSql2);

	        }
	        else if("DSPMR0280".equals(sRoleID)) //现场调查管理岗
	        {
	        	// Steps run in a fixed order: reset the survey, delete the phase '0020' task,
	        	// reassign the phase '0010' task, then move the flow object.
	        	String sSqlSurvey = "update FieldSurvey_Info set surveymanager = '',SURVEYSTATUS = '0' where serialno = '"+StringEscapeUtils.escapeSql(sSerialNo)+"'";
	        	Sqlca.executeSQL(sSqlSurvey);
	        	System.out.println("sql1:"+sSqlSurvey);
	        	
	        	// The newest phase '0020' task is removed after the read above, which is the only
	        	// record of its user and org.
	        	PreparedStatement psDelete = Sqlca.conn.prepareStatement("delete from flow_task where serialno = (select max(serialno) from flow_task where objectNo = ? and ObjectType = ? and phaseno = '0020')");
	        	// The two placeholders bind the application SerialNo and ObjectType as parameters
	        	// instead of escaped text. The statement runs on Sqlca.conn directly and is closed
	        	// after executeUpdate.
	        	psDelete.setString(1, sSerialNo);
	        	psDelete.setString(2, sObjectType);
	        	psDelete.executeUpdate();
	        	psDelete.close();
	        	
		        // The newest phase '0010' task is reopened for the assignee with action,
		        // opinion and times cleared.
		        sSql2 = "update flow_task set PhaseAction='',StandardTime1='',StandardTime2='',Costlob='',PhaseOpinion1='', orgid='"
		        		+ StringEscapeUtils.escapeSql(User.OrgID) + "', userid='"+StringEscapeUtils.escapeSql(sUserID)+"',username='"+StringEscapeUtils.escapeSql(sUserName)+"'"
		        		+ ", orgname= getorgname('" + StringEscapeUtils.escapeSql(User.OrgID) + "')"
		        		+ ",BegInTime='"+StringEscapeUtils.escapeSql(sBeginTime)+"',EndTime=''"
		        		+" where serialno = (select max(serialno)"
		        		+" from flow_task where objectNo = '" +StringEscapeUtils.escapeSql(sSerialNo)+ "'"
		        		+" and ObjectType = '"+ StringEscapeUtils.escapeSql(sObjectType) +"' and phaseno = '0010')";

		        // EndTime is emptied and BegInTime set to sBeginTime, while getorgname resolves
		        // orgname in the database from User.OrgID.
		        System.out.println("更新现场调查分发sSql3:"+sSql2);
		        
		        Sqlca.executeSQL(sSql2);
		        
		        //更新FLOW_OBJECT表中分发阶段的阶段类型和日期
		        sSql1 = "update FLOW_OBJECT set PhaseType = '0100',PhaseNo = '0010',PHASENAME = '现场调查分发',CurBeginTime='"
		        		+StringEscapeUtils.escapeSql(sBeginTime)+"'"
		        		+",CURBEGINDATE = '"+ StringEscapeUtils.escapeSql(sDeductDate) +"' ,CurUserID='"+
		        		StringEscapeUtils.escapeSql(User.UserID)+"',CurUserName='"+StringEscapeUtils.escapeSql(User.UserName)+"', CurOrgID='"+
		        		StringEscapeUtils.escapeSql(User.OrgID)+"',CurOrgName=getorgname('"+StringEscapeUtils.escapeSql(User.OrgID)+"')"
		        		+" ,LASTUSERID = '"+ StringEscapeUtils.escapeSql(sLastUserID) +"',LASTUSERNAME=getusername('"
		        		+StringEscapeUtils.escapeSql(sLastUserID)+"'),LASTORGID = '"+ StringEscapeUtils.escapeSql(sLastOrgID) +"',LASTORGNAME=getorgname('"+StringEscapeUtils.escapeSql(sLastOrgID)+"')"
		        		+" where APPLYTYPE= 'FieDsurveyApply' and OBJECTNO = '"
		        		+StringEscapeUtils.escapeSql(sSerialNo)+"' ";
		        
		        // The LAST* fields come from the deleted phase '0020' task read above, pointing the
		        // flow object back at the previous surveyor.
		        System.out.println("更新FLOW_OBJECT现场调查sql4:"+sSql1);
		        // This sets PhaseType '0100' and PhaseNo '0010' on the row with APPLYTYPE
		        // 'FieDsurveyApply' and this SerialNo, with the new user as current holder.
		        Sqlca.executeSQL(sSql1);
	        }	        
	        
	        // The key comes from DBFunction.getSerialNo on system_log.SerialNo. OccurTime
	        // concatenates date and time without a space, and RelativeNo and RelativeMsg carry
	        // ObjectNo and ObjectType.
	        String flowno = DBFunction.getSerialNo("system_log","SerialNo",Sqlca);
	        Sqlca.executeSQL("insert into system_log(SerialNo,OccurTime,EventType,EventDescribe,OrgID,UserID,LastStatus,ModifiedStatus,LastStatus2,ModifiedStatus2,RelativeNo,RelativeMsg) VALUES('"+flowno+"','"+SystemConfig.getBusinessDate(Sqlca.conn)+StringFunction.getNow()+"',"+"'SurveyTaskAdjust','"+StringEscapeUtils.escapeSql(sDescribe)+"',"+"'"+StringEscapeUtils.escapeSql(OpUserOrg.OrgID)+"','"+StringEscapeUtils.escapeSql(sOpUserID)+"',"+"'"+StringEscapeUtils.escapeSql(sLastUserID)+ "','"+StringEscapeUtils.escapeSql(sUserID)+"',"+"'"+StringEscapeUtils.escapeSql(sLastOrgID)+"','"+StringEscapeUtils.escapeSql(UserOrg.OrgID)+"',"+"'"+StringEscapeUtils.escapeSql(sObjectNo)+"','"+StringEscapeUtils.escapeSql(sObjectType)+"')");
	        
			// "success" comes back for any RoleID, including one that matched neither branch,
			// after the log row is written.
			return "success";
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		}
	}
	/**
	 * The old user's name is looked up only among USER_INFO rows with Status '1' and the old org's
	 * name in ORG_INFO. The new side comes from the already loaded ASUser and ASOrg, so it needs
	 * no query.
	 */
	private String getDescribe(String User1ID,String ORG1ID,ASUser User2,ASOrg UserOrg2,Transaction Sqlca)throws Exception {
		
		String sSql = " select UserName from USER_INFO WHERE USERID='" + StringEscapeUtils.escapeSql(User1ID)+"' and Status='1'";
		String sUserName = DataConvert.toString(Sqlca.getString(sSql));
		sSql = " select OrgName from ORG_INFO WHERE ORGID='" + StringEscapeUtils.escapeSql(ORG1ID)+ "'";
		String sOrgName = DataConvert.toString(Sqlca.getString(sSql));
		String ss = "调整前用户UM:"+User1ID+",姓名为:"+sUserName+",所属机构:"+sOrgName
					+" /调整后用户UM:"+User2.UserID+",姓名为:"+User2.UserName+",所属机构:"+UserOrg2.OrgName;
		return ss;
	}
}
