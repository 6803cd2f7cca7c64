/*
 * Assigns one flow task and its business application to a user, but only if the task is unfinished
 * and held either by "OPS" or already by that user. On a match, the business_apply row gets the
 * user, the user's org and today's date, and the task and flow object get the user's name and org.
 * It returns "yes" then, or "no" with nothing changed.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class FetchDesTask extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = (String)getAttribute("ObjectType");
		String sObjectNo = (String)getAttribute("ObjectNo");
		String sBar_Code_NO = (String)getAttribute("Bar_Code_NO");
		String sSerialNo = (String)getAttribute("SerialNo");
		String sUserID = (String)getAttribute("UserID");
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sBar_Code_NO == null) sBar_Code_NO = "";
		if(sUserID == null) sUserID = "";
		
		ASUser User = ASUser.getUser(sUserID,Sqlca);
		ASResultSet rs = null;
		
		String sReturnValue = "yes";
		// The org name is read once and reused by both the Flow_task and Flow_object updates.
		String sOrgName = Sqlca.getString("select orgname from org_info where orgid = '"+User.getOrgID()+"'");
			// A task counts as unfinished when its endtime is either null or an empty string.
			rs = Sqlca.getASResultSet("select * from flow_task where serialno = '"+quote(sSerialNo)+"' and (userid ='OPS' or userid ='"+quote(sUserID)+"')  and ( endtime is null or endtime = '')");
			if(rs.next()){
				Sqlca.executeSQL("update business_apply set inputuserid='"+quote(sUserID)+"',inputorgid='"+User.getOrgID()+"',inputdate='"+StringFunction.getToday()+"'  where serialno = '"+quote(sObjectNo)+"' ");
				// This update applies only while the task is still under "OPS". If the user
				// already held the task, it changes no row, but the business_apply and Flow_object
				// updates still run.
				Sqlca.executeSQL("update Flow_task set UserID='"+quote(sUserID)+"',UserName = '"+User.getUserName()+"',OrgID='"+User.getOrgID()+"',OrgName='"+sOrgName+"' WHERE serialno='"+quote(sSerialNo)+"' and userid ='OPS'");
				Sqlca.executeSQL("update Flow_object set UserID='"+quote(sUserID)+"',UserName = '"+User.getUserName()+"',OrgID='"+User.getOrgID()+"',OrgName='"+sOrgName+"' WHERE ObjectNo='"+quote(sObjectNo)
							   + "' and ObjectType = '"+quote(sObjectType)+"'");
			}else{
				sReturnValue = "no";
			}
			rs.getStatement().close();
		return sReturnValue;
	}

	/**
	 * Doubles single quotes so the value can sit inside a SQL literal; null passes through
	 * unchanged.
	 */
	private static String quote(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}
