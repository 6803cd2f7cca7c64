/*
 * Assigns flow task SerialNo to the user, choosing the update rule from the object type and the
 * task's current phase. If the task is open and owned by OPS or the user, it is moved to the user.
 * Phases 0020 and 0023 are assigned whoever holds them. Phase 0023 also records the user as
 * addpaperuserid. Afterwards, bar codes starting with KB0008 in phase 0044 close pending
 * credit-will rows, and the untread flag is reset on every call. The method returns "yes" or "no".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 *1.按钮获取流程任务,并将任务及流程对象分配给当前用户
 **/
public class FetchFlowTask2 extends Bizlet{
	
	@Override
	@SuppressWarnings("resource")
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = (String) this.getAttribute("ObjectType");
		String sObjectNo = (String) this.getAttribute("ObjectNo");// 申请流水号
		String sBarCodeNo = (String) this.getAttribute("Bar_Code_NO");;// 流程表单号
		String sSerialNo = (String) this.getAttribute("SerialNo");// 流程任务号
		String sUserID = (String) this.getAttribute("UserID");
		
		String sReturnValue = "yes";
		if (sObjectType == null)
			sObjectType = "";
		if (sObjectNo == null)
			sObjectNo = "";
		if (sBarCodeNo == null)
			sBarCodeNo = "";
		if (sUserID == null)
			sUserID = "";

		// CurUser comes from the raw user id before escaping. OrgID and UserName are inserted into
		// SQL unescaped.
		ASUser CurUser = new ASUser(sUserID,Sqlca);
		sObjectType = escapeSql(sObjectType);
		sObjectNo = escapeSql(sObjectNo);
		sSerialNo = escapeSql(sSerialNo);
		sUserID = escapeSql(sUserID);

		ASResultSet rs = null;
		String sSql="",sOrgName="";

		sSql = "select orgname from org_info where orgid = '"+CurUser.OrgID+"'";
		sOrgName = Sqlca.getString(sSql);
		// The phase of the open task with this serial, or null when none is open. A null matches
		// none of the phase branches.
		String sPhaseNo = Sqlca.getString("select phaseno from flow_task where serialno = '"+sSerialNo+"'" +
				" and ( endtime is null or endtime = '')");

		//查询未结束且属于公共任务池或当前用户的任务
		sSql = "select * from flow_task where serialno = '"+sSerialNo+"' and (userid ='OPS' or userid ='"+sUserID+"')"+ 
				" and ( endtime is null or endtime = '')";  
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())  { // 找到符合条件的[新状态流程]任务,更新任务列表
			// For object types starting with "SW", the update only applies while ActualBeginTime
			// is null, so only the first fetch stamps the start time and later fetches leave the
			// row untouched. Other types update only while the task is still owned by OPS.
			if(sObjectType.startsWith("SW")) //若为消贷,更新生效时间只生效1次
			{
				// 2.1 更新Flow_Task,用户获取后立即同步
				sSql = "update Flow_task set UserID='"+sUserID+"',UserName = '"+CurUser.UserName+"',OrgID='"+CurUser.OrgID+"',OrgName='"+sOrgName+"',ActualBeginTime = '"+StringFunction.getTodayNow()+"'" +
						" WHERE serialno='"+sSerialNo+"' and ActualBeginTime is null";
				Sqlca.executeSQL(sSql);
			}else {
				// 2.1 更新Flow_Task,用户获取后立即同步
				sSql = "update Flow_task set UserID='"+sUserID+"',UserName = '"+CurUser.UserName+"',OrgID='"+CurUser.OrgID+"',OrgName='"+sOrgName+"',ActualBeginTime = '"+StringFunction.getTodayNow()+"'" +
						" WHERE serialno='"+sSerialNo+"' and userid ='OPS'";
				Sqlca.executeSQL(sSql);
			}
			// 2.2 更新Flow_Object,用户获取后立即同步
			sSql = "update Flow_object set UserID='"+sUserID+"',UserName = '"+CurUser.UserName+"',OrgID='"+CurUser.OrgID+"',OrgName='"+sOrgName+"',"+
					" CurBeginTime='"+StringFunction.getTodayNow()+"',CurUserID='"+sUserID+"',CurUserName='"+CurUser.UserName+"',CurOrgID='"+CurUser.OrgID+"',CurOrgName='"+sOrgName+"' "+
					" WHERE ObjectNo='"+sObjectNo+"' and ObjectType = '"+sObjectType+"'"  ;
			Sqlca.executeSQL(sSql);
			// In phase 0023 the fetching user is also recorded on business_apply as
			// addpaperuserid.
			if("0023".equals(sPhaseNo)){
				sSql = "update business_apply set addpaperuserid='"+sUserID+"' WHERE serialno='"+sObjectNo+"'";
				Sqlca.executeSQL(sSql);
			}
		}else if("0020".equals(sPhaseNo)){
			sSql = "update Flow_task set UserID='"+sUserID+"',UserName = '"+CurUser.UserName+"',OrgID='"+CurUser.OrgID+"',OrgName='"+sOrgName+"',ActualBeginTime = '"+StringFunction.getTodayNow()+"'" +
					" WHERE serialno='"+sSerialNo+"'";
			Sqlca.executeSQL(sSql);
			// 2.2 更新Flow_Object,用户获取后立即同步
			sSql = "update Flow_object set UserID='"+sUserID+"',UserName = '"+CurUser.UserName+"',OrgID='"+CurUser.OrgID+"',OrgName='"+sOrgName+"',"+
					" CurBeginTime='"+StringFunction.getTodayNow()+"',CurUserID='"+sUserID+"',CurUserName='"+CurUser.UserName+"',CurOrgID='"+CurUser.OrgID+"',CurOrgName='"+sOrgName+"' "+
					" WHERE ObjectNo='"+sObjectNo+"' and ObjectType = '"+sObjectType+"'"  ;
			Sqlca.executeSQL(sSql);
		} else if ("0023".equals(sPhaseNo)){ //0023阶段任务,不限当前处理人直接分配给当前用户
			sSql = "update Flow_task set UserID='"+sUserID+"',UserName = '"+CurUser.UserName+"',OrgID='"+CurUser.OrgID+"',OrgName='"+sOrgName+"',ActualBeginTime = '"+StringFunction.getTodayNow()+"'" +
					" WHERE serialno='"+sSerialNo+"'";
			Sqlca.executeSQL(sSql);
			// 2.2 更新Flow_Object,用户获取后立即同步
			sSql = "update Flow_object set UserID='"+sUserID+"',UserName = '"+CurUser.UserName+"',OrgID='"+CurUser.OrgID+"',OrgName='"+sOrgName+"',"+
					" CurBeginTime='"+StringFunction.getTodayNow()+"',CurUserID='"+sUserID+"',CurUserName='"+CurUser.UserName+"',CurOrgID='"+CurUser.OrgID+"',CurOrgName='"+sOrgName+"' "+
					"WHERE ObjectNo='"+sObjectNo+"' and ObjectType = '"+sObjectType+"'"  ;
			Sqlca.executeSQL(sSql);
			sSql = "update business_apply set addpaperuserid='"+sUserID+"' WHERE serialno='"+sObjectNo+"'";
			Sqlca.executeSQL(sSql);
		}
		else
			sReturnValue = "no";
		
		rs.getStatement().close();
		
		// Runs whether or not the task was assigned. Pending CBCreditApply rows with status '1'
		// move to '3' only for KB0008 bar codes in phase 0044.
		if(sBarCodeNo != null && sBarCodeNo.startsWith("KB0008")){
			if("0044".equals(sPhaseNo)){
				sSql = "update CREDIT_TASKWILL set Status = '3' where objectNo = '"+sObjectNo+"'"+
				 " and ObjectType = 'CBCreditApply' and Status = '1'" ;
				Sqlca.executeSQL(sSql);
			}
		}
		// Runs on every call, even when "no" is returned: a task with untread flag '0' is set back
		// to '1'.
		sSql = "update Flow_task set UNTREADFLAG = '1' where serialno = '"+sSerialNo+"' and UNTREADFLAG = '0'";
		Sqlca.executeSQL(sSql);
		return sReturnValue;
	}

	/**
	 * Same quote doubling used for every value put into SQL text here.
	 */
	private static String escapeSql(String s) {
		return s == null ? null : s.replace("'", "''");
	}
	
}
