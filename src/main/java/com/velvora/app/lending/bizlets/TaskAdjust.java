/*
 * Moves an existing flow task to a target user and records the handover. run first reads the
 * task's present user and org from FLOW_TASK, because the later updates overwrite them. It then
 * makes the target user and their org current on FLOW_TASK and FLOW_OBJECT, and keeps the previous
 * holder as the LAST columns. It marks the task, updates the pending flow_pre row, logs a
 * before/after description from getDescribe to system_log and clears the task's opinions. For the
 * two credit-apply object types it can also set a flag on business_apply.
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

//调整流程当前持有人
public class TaskAdjust extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) {
		try{
			//获取实体ID
			String objectNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));
			String objectType = DataConvert.toString((String)this.getAttribute("ObjectType"));
			String userId = DataConvert.toString((String)this.getAttribute("UserID"));
			String userName = DataConvert.toString((String)this.getAttribute("UserName"));
			String serialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
			
			String sInputUserID = DataConvert.toString((String)this.getAttribute("InputUserID"));
			
			// Only this user's org is used, as the OrgID written to system_log; the log's UserID
			// is the raw InputUserID.
			ASUser CurUser = new ASUser(sInputUserID,Sqlca);
			
			//查询目标用户信息
			ASUser taskUser = new ASUser(userId, Sqlca);
			
			//目标用户所属机构
			ASOrg taskOrg = taskUser.BelongOrg;
			
			//当前用户所属机构
			ASOrg curOrg = CurUser.BelongOrg;
			
			//原任务处理人及机构
			String UserID = "";
			String OrgID = "";
			
			// Business date, a space, then the current time; it fills ActualBeginTime only when
			// that is empty, and it is also used as PreTime on flow_pre.
			String BegInTime = SystemConfig.getBusinessDate(Sqlca.conn)+" "+StringFunction.getNow();
			
			String rsSql = 
					" select UserID,OrgID from FLOW_TASK "
					+" where SerialNo='"+StringEscapeUtils.escapeSql(serialNo)+"'"
					;
			// Runs before the FLOW_TASK update so that UserID and OrgID still hold the previous
			// holder, not the target user.
			ASResultSet brs = Sqlca.getASResultSet(rsSql);
			
			// When no task matches SerialNo, UserID and OrgID stay empty, so the description and
			// the LAST columns get empty values.
			if (brs.next()) {
				UserID = DataConvert.toString(brs.getString("UserID"));
				OrgID = DataConvert.toString(brs.getString("OrgID"));
			}
			brs.getStatement().close();
			
			String describe = this.getDescribe(UserID, OrgID, taskUser, taskOrg, Sqlca);
			
			//更新流程任务信息
			String sSql = "update FLOW_TASK set UserID='"+StringEscapeUtils.escapeSql(userId)+"'," +
					      "UserName = '"+StringEscapeUtils.escapeSql(userName)+"'," +
				          "OrgID='"+StringEscapeUtils.escapeSql(taskOrg.OrgID)+"'," +
					      "OrgName='"+StringEscapeUtils.escapeSql(taskOrg.OrgName)+"'," +
					      "ActualBeginTime = (case when ActualBeginTime is null then '"+BegInTime+"' else ActualBeginTime end) " +
				          "where SerialNo='"+StringEscapeUtils.escapeSql(serialNo)+"'";
			Sqlca.executeSQL(sSql);
			
			
			
			//原处理人姓名及机构名称
			String sUserName =  DataConvert.toString(Sqlca.getString(" select UserName from USER_INFO WHERE USERID='"+UserID+"' and Status='1'"));
			String sOrgName  =  DataConvert.toString(Sqlca.getString(" select OrgName from ORG_INFO WHERE ORGID='"+OrgID+"'"));
			
			//同步FLOW_OBJECT表中的信息
			String sSql1 = "update FLOW_OBJECT set CurBeginTime='"+StringFunction.getTodayNow()+"',"+
					" CURUSERID='"+StringEscapeUtils.escapeSql(userId)+"',CURUSERNAME = '"+StringEscapeUtils.escapeSql(userName)+"',CURORGID='"+StringEscapeUtils.escapeSql(taskOrg.OrgID)+"',CURORGNAME='"+StringEscapeUtils.escapeSql(taskOrg.OrgName)+"',"+
					" LASTUSERID='"+StringEscapeUtils.escapeSql(UserID)+"',LASTUSERNAME = '"+StringEscapeUtils.escapeSql(sUserName)+"',LASTORGID='"+StringEscapeUtils.escapeSql(OrgID)+"',LASTORGNAME='"+StringEscapeUtils.escapeSql(sOrgName)+"'"+
					" where ObjectNo='"+StringEscapeUtils.escapeSql(objectNo)+"' and ObjectType = '"+StringEscapeUtils.escapeSql(objectType)+"'";
			Sqlca.executeSQL(sSql1);
			System.out.println("sSql21:"+sSql1);
			//记录上笔任务处理完成
			Sqlca.executeSQL(" update FLOW_TASK set untreadFlag = '1' where SerialNo = '"+StringEscapeUtils.escapeSql(serialNo)+"' and untreadFlag = '0' ");
			//更新flow_pre状态
			Sqlca.executeSQL(" update flow_pre set status = '1',PreTime = '"+BegInTime+"' where objectno = '"+StringEscapeUtils.escapeSql(serialNo)+"' and ObjectType = 'FlowApply' and status = '0' and PreType = '0' ");
			//插入日志
			String sSerialNo = DBFunction.getSerialNo("system_log","SerialNo",Sqlca);
			sSql = "insert into system_log(SerialNo,OccurTime,EventType,EventDescribe,OrgID,UserID,LastStatus,ModifiedStatus,LastStatus2,ModifiedStatus2,RelativeNo,RelativeMsg) VALUES('"
					+ sSerialNo+ "','" + SystemConfig.getBusinessDate(Sqlca.conn) + StringFunction.getNow() + "',"
					+ "'TaskAdjust','"+StringEscapeUtils.escapeSql(describe)+"',"
					+ "'"+StringEscapeUtils.escapeSql(curOrg.OrgID)+"','"+StringEscapeUtils.escapeSql(sInputUserID)+"',"
					+ "'"+StringEscapeUtils.escapeSql(UserID)+"','"+StringEscapeUtils.escapeSql(userId)+"',"
					+ "'"+StringEscapeUtils.escapeSql(OrgID)+"','"+StringEscapeUtils.escapeSql(taskOrg.OrgID)+"',"
					+ "'"+StringEscapeUtils.escapeSql(objectNo)+"','"+StringEscapeUtils.escapeSql(objectType)+"')";
			// LastStatus/ModifiedStatus hold the user before and after the move, and
			// LastStatus2/ModifiedStatus2 hold the org before and after.
			Sqlca.executeSQL(sSql);
			
			sSql = "delete from Flow_Opinion where SerialNo = '"+StringEscapeUtils.escapeSql(serialNo)+"'";
			// Deletes every Flow_Opinion row under this task serial, so opinions entered before
			// the move are not carried to the new holder.
			Sqlca.executeSQL(sSql);
			
			// 信用调查重置
			if("CBCreditApply".equals(objectType) || "PTPCreditApply".equals(objectType)){
				
				String schemeno = "",businesstype = "";
				double businesssum = 0.0d;
				// nvl turns a missing BusinessSum into 0; when no application row exists, the type
				// and scheme stay empty and the sum stays 0.0.
				ASResultSet rBus = Sqlca.getASResultSet(" select   BusinessType, nvl(BusinessSum,0) as BusinessSum, SchemeNo from BUSINESS_APPLY BA  where BA.SerialNo = '"+StringEscapeUtils.escapeSql(objectNo)+"' ");
				if(rBus.next()){
					businesstype = rBus.getString("BusinessType");
					businesssum = rBus.getDouble("BusinessSum");
					schemeno = rBus.getString("SchemeNo");
				}
				rBus.getStatement().close();
				// Each bracket applies only when its switch is 'Y' and passes when it is 'N'.
				// Attribute2 matches the business type as a substring of Attribute1, Attribute4
				// requires equality with the scheme, and Attribute7 requires the sum to lie
				// strictly between Attribute5 and Attribute6. For example, with 100000 and 500000,
				// a sum of 200000 matches and 500000 does not.
				String sSqlWhere = "select 'X' from code_library where codeno = 'CreditResearchWhere' and IsInUse = '1' and (Attribute2 = 'Y' and Attribute1 like '%"+businesstype+"%' or Attribute2 = 'N' ) and " +
						"(Attribute4 = 'Y' and Attribute3 = '"+schemeno+"' or Attribute4 = 'N') and " +
						"(Attribute7 = 'Y' and to_number(Attribute5) < "+businesssum+" and "+businesssum+" < to_number(Attribute6) or Attribute7 = 'N')" ;
				String sWhere  = "";
				ASResultSet rsWhere = Sqlca.getASResultSet(sSqlWhere);
				if(rsWhere.next()){
					sWhere = "1";
				}
				
				// One matching code_library row is enough to set schemenofalg to '1'.
				if(sWhere != null && !sWhere.equals("")){
					Sqlca.executeSQL("update business_apply set schemenofalg = '1' where serialno = '"+StringEscapeUtils.escapeSql(objectNo)+"'");
				}
				rsWhere.close();
			}
			
		}catch(Exception e){
			// Any exception becomes the string "error"; statements already run are not undone
			// here.
			return "error";
		}
		
		return "success";
	}
	
	/**
	 * Looks up the previous holder's name and org name, then joins them with the target user's ID,
	 * name and org name into one before/after text for the log.
	 */
	private String getDescribe(String UserID,String OrgID,ASUser taskUser,ASOrg taskOrg,Transaction Sqlca) throws Exception{
		String sUserName =  DataConvert.toString(Sqlca.getString(" select UserName from USER_INFO WHERE USERID='"+UserID+"' and Status='1'"));
		String sOrgName  =  DataConvert.toString(Sqlca.getString(" select OrgName from ORG_INFO WHERE ORGID='"+OrgID+"'"));
		return  "调整前用户UM:"+UserID+",姓名为:"+sUserName+",所属机构:"+sOrgName+""
				+" /调整后用户UM:"+taskUser.UserID+",姓名为:"+taskUser.UserName+",所属机构:"+taskOrg.OrgName+"";
	
	}

}
