/*
 * Lets a user claim an early-repayment review task. It reassigns the open flow task at phase 0050
 * to that user, and only if that succeeds it updates the flow object's current holder. It returns
 * "true", or "false" when no task could be claimed.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 提前还款-领取，抓取复核任务
 * 
 */
public class UpdateAheadFTUser extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		
		String sObjectNo = escapeSql((String)this.getAttribute("ObjectNo"));
		String sUserID = (String)this.getAttribute("UserID");

		// The user record is loaded with the unescaped ID, and the escaped form is used only in
		// SQL.
		ASUser user = new ASUser(sUserID,Sqlca);
		sUserID = escapeSql(sUserID);
		
		/**更新当前节点接收人**/
		String sSqlTask = " update Flow_task set UserID='"+sUserID+"',UserName='"+user.UserName+"',OrgID='"+user.OrgID+"',"+
		"OrgName=getOrgName('"+user.OrgID+"'), ActualBeginTime = (case when ActualBeginTime is null then to_char(sysdate,'YYYY/MM/DD HH24:MI:SS') else ActualBeginTime end) "+
		" where  objectNo='"+sObjectNo+"' and objectType='CBAheadApply' and UserID in ('OPS','"+sUserID+"') and PhaseNo = '0050' and EndTime is null";
		
		// When zero rows are updated, the task was taken by someone else or is closed, and
		// Flow_object is left unchanged.
		if(Sqlca.executeSQL(sSqlTask)==0){
			return "false";
		}
		
		String sSqlObject = " update Flow_object set  UserID='"+sUserID+"',UserName='"+user.UserName+"',"+
		" CurBeginTime='"+StringFunction.getTodayNow()+"',CurUserID='"+sUserID+"',CurUserName='"+user.UserName+"',CurOrgID='"+user.OrgID+"',"+
		"CurOrgName=getOrgName('"+user.OrgID+"') "+
		" where  objectNo='"+sObjectNo+"' and objectType='CBAheadApply'";
		Sqlca.executeSQL(sSqlObject);
			
		return "true";
	}

	/**
	 * Doubles single quotes and passes null through as null.
	 */
	private static String escapeSql(String s) {
		return s == null ? null : s.replace("'", "''");
	}

}
