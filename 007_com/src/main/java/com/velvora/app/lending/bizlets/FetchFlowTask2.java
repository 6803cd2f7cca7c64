/*
 * Assigns an unfinished flow task and its flow object to a user. The branch taken depends on the
 * object type and the task's phase. Inputs are quote-escaped first. Then the org name and the
 * task's current phase are read before the holder check. Two follow-up updates run whatever the
 * outcome: a CREDIT_TASKWILL status change for one bar-code and phase combination, and a reset of
 * the untread flag. The result is "yes" unless the task is neither held by "OPS" or the user nor
 * in phase "0020".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class FetchFlowTask2 extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = (String)getAttribute("ObjectType");
		String sObjectNo = (String)getAttribute("ObjectNo");
		String sBar_Code_NO = (String)getAttribute("Bar_Code_NO");
		String sSerialNo = (String)getAttribute("SerialNo");
		String sUserID = (String)getAttribute("UserID");
		String sReturnValue = "yes";
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sBar_Code_NO == null) sBar_Code_NO = "";
		if(sUserID == null) sUserID = "";
		
		ASUser User = ASUser.getUser(sUserID,Sqlca);
		// Escaping happens after ASUser.getUser, so the user lookup receives the raw ID.
		sObjectType = quoteSafe(sObjectType);
		sObjectNo = quoteSafe(sObjectNo);
		sSerialNo = quoteSafe(sSerialNo);
		sUserID = quoteSafe(sUserID);
		ASResultSet rs = null;

		String sOrgName = Sqlca.getString("select orgname from org_info where orgid = '"+User.getOrgID()+"'");
		// This phase value drives both the "0020" fallback and the "0044" check below.
		// "0020".equals(sPhaseNo) is false rather than failing when sPhaseNo is null.
		String sPhaseNo = Sqlca.getString("select phaseno from flow_task where serialno = '"+sSerialNo+"' and ( endtime is null or endtime = '')");
		rs = Sqlca.getASResultSet("select * from flow_task where serialno = '"+sSerialNo+"' and (userid ='OPS' or userid ='"+sUserID+"') and ( endtime is null or endtime = '')");
		if(rs.next()){
			// For "SW" object types the task is reassigned whoever holds it, but only the first
			// time, while ActualBeginTime is still null. Other types are reassigned only away from
			// "OPS".
			if(sObjectType.startsWith("SW")){
				Sqlca.executeSQL("update Flow_task set UserID='"+sUserID+"',UserName = '"+User.getUserName()+"',OrgID='"+User.getOrgID()+"',OrgName='"+sOrgName+"',ActualBeginTime = '"+StringFunction.getTodayNow()+"' WHERE serialno='"+sSerialNo+"' and ActualBeginTime is null");
			}else{
				Sqlca.executeSQL("update Flow_task set UserID='"+sUserID+"',UserName = '"+User.getUserName()+"',OrgID='"+User.getOrgID()+"',OrgName='"+sOrgName+"',ActualBeginTime = '"+StringFunction.getTodayNow()+"' WHERE serialno='"+sSerialNo+"' and userid ='OPS'");
			}
			Sqlca.executeSQL("update Flow_object set UserID='"+sUserID+"',UserName = '"+User.getUserName()+"',OrgID='"+User.getOrgID()+"',OrgName='"+sOrgName+"' WHERE ObjectNo='"+sObjectNo+"' and ObjectType = '"+sObjectType+"'");
		}else if("0020".equals(sPhaseNo)){
			Sqlca.executeSQL("update Flow_task set UserID='"+sUserID+"',UserName = '"+User.getUserName()+"',OrgID='"+User.getOrgID()+"',OrgName='"+sOrgName+"',ActualBeginTime = '"+StringFunction.getTodayNow()+"' WHERE serialno='"+sSerialNo+"' and userid ='OPS'");
			Sqlca.executeSQL("update Flow_object set UserID='"+sUserID+"',UserName = '"+User.getUserName()+"',OrgID='"+User.getOrgID()+"',OrgName='"+sOrgName+"' WHERE ObjectNo='"+sObjectNo+"' and ObjectType = '"+sObjectType+"'");
		}else{
			sReturnValue = "no";
		}
		rs.getStatement().close();
		
		
		// For bar codes starting with "KB0008" at phase "0044", CREDIT_TASKWILL rows for this
		// object in status '1' move to status '3'.
		if(sBar_Code_NO != null && sBar_Code_NO.startsWith("KB0008") && "0044".equals(sPhaseNo)){
			Sqlca.executeSQL("update CREDIT_TASKWILL set Status = '3' where objectNo = '"+sObjectNo+"' and ObjectType = 'CBCreditApply' and Status = '1'");
		}
		
		// Runs whether the result is "yes" or "no", turning an untread flag of '0' into '1'.
		Sqlca.executeSQL("update Flow_task set UNTREADFLAG = '1' where serialno = '"+sSerialNo+"' and UNTREADFLAG = '0'");
		return sReturnValue;
	}

	/**
	 * Doubles single quotes for SQL literals and keeps null as null.
	 */
	private static String quoteSafe(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}
