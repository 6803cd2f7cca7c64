/*
 * Claims one named flow task for a user. If the task is unended and owned by OPS or already by the
 * user, it records the user as input user on business_apply, moves the FLOW_TASK row off OPS and
 * points Flow_object at the user and org, then returns "yes". Otherwise it returns "no" and
 * changes nothing.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 获取流程任务,并将申请、任务及流程对象分配给当前用户
 * **/
public class FetchDesTask extends Bizlet{
	
	@Override
	@SuppressWarnings("resource")
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = (String) this.getAttribute("ObjectType");
		String sObjectNo = (String) this.getAttribute("ObjectNo");// 申请流水号
		String sBarCodeNo = (String) this.getAttribute("Bar_Code_NO");;// 流程表单号
		String sSerialNo = (String) this.getAttribute("SerialNo");// 流程任务号
		String sUserID = (String) this.getAttribute("UserID");
		
		if (sObjectType == null)
			sObjectType = "";
		if (sObjectNo == null)
			sObjectNo = "";
		if (sBarCodeNo == null)
			sBarCodeNo = "";
		if (sUserID == null)
			sUserID = "";

		// Built from the raw, unescaped user id. Its OrgID and UserName go into SQL text as they
		// are.
		ASUser CurUser = new ASUser(sUserID,Sqlca);

		//SQL文本中使用的值,单引号转义
		sObjectType = escapeSql(sObjectType);
		// SerialNo is not defaulted, so a null stays null here and matches no task.
		sObjectNo = escapeSql(sObjectNo);
		sSerialNo = escapeSql(sSerialNo);
		sUserID = escapeSql(sUserID);

		ASResultSet rs = null;
		String sReturnValue = "yes";
		String sSql="",sOrgName="";

		// The org name is read once and reused in both the Flow_task and Flow_object updates.
		sSql = "select orgname from org_info where orgid = '"+CurUser.OrgID+"'";
		sOrgName = Sqlca.getString(sSql);

		//查询未结束且属于公共任务池或当前用户的任务
		sSql = "select * from flow_task where serialno = '"+sSerialNo+"' and (userid ='OPS' or userid ='"+sUserID+"')"+ 
				" and ( endtime is null or endtime = '')";  
		// The row is only tested for existence: open task owned by the pool or by this user.
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()) {  // 找到符合条件的[新状态流程]任务,更新任务列表
			// inputdate is kept when already set, so a repeated fetch does not move the
			// registration date.
			sSql = "update business_apply set inputuserid='"+sUserID+"'," +
				"inputorgid='"+CurUser.OrgID+"'," +
				"inputdate=(case when inputdate is null then '"+StringFunction.getToday()+"' else inputdate end )" +
				" where serialno = '"+sObjectNo+"' ";//进件登记时间;
			Sqlca.executeSQL(sSql);
			//更新Flow_Task,用户获取后立即同步
			sSql = "update Flow_task set UserID='"+sUserID+"',UserName = '"+CurUser.UserName+"',OrgID='"+CurUser.OrgID+"',OrgName='"+sOrgName+"'" +
					" WHERE serialno='"+sSerialNo+"' and userid ='OPS'" ;
			// Matches only while userid is 'OPS'. When the user already owns the task this updates
			// no row and the ownership stays as it was.
			Sqlca.executeSQL(sSql);
			//更新Flow_Object,用户获取后立即同步
			sSql = "update Flow_object set UserID='"+sUserID+"',UserName = '"+CurUser.UserName+"',OrgID='"+CurUser.OrgID+"',OrgName='"+sOrgName+"'," +
					" CurBeginTime='"+StringFunction.getTodayNow()+"',CurUserID='"+sUserID+"',CurUserName='"+CurUser.UserName+"',CurOrgID='"+CurUser.OrgID+"',CurOrgName='"+sOrgName+"'" +
					" WHERE ObjectNo='"+sObjectNo+"' and ObjectType = '"+sObjectType+"'"  ;
			// Runs whenever the task check passed, including when the Flow_task update changed
			// nothing.
			Sqlca.executeSQL(sSql);
		} else {
			sReturnValue = "no";
		}
		rs.getStatement().close();
		return sReturnValue;
			
		}

	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}
	}
