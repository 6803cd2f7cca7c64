/*
 * Hands an open flow task over to a given user. It first checks for an unfinished flow_task row
 * with the serial number that belongs to 'OPS' or to that user. If one exists, it copies the
 * user's id, name, org id and org name onto the 'OPS' task and onto the flow_object row for the
 * object, and returns "yes". Otherwise it returns "no".
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 *重分配申请，将待办任务调整至申请人名下
 */
public class HandRateWork extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sObjectType  = (String)this.getAttribute("ObjectType");
		String sObjectNo	= (String)this.getAttribute("ObjectNo");
		String sSerialNo	 = (String)this.getAttribute("SerialNo");
		String sUserID		= (String)this.getAttribute("UserID");
		
		String sReturnValue = "yes";
		
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sUserID == null) sUserID = "";
		// The user is loaded before the check because its name and organisation feed both updates.
		ASUser CurUser = ASUser.getUser(sUserID,Sqlca);
		PreparedStatement ps = Sqlca.getConnection().prepareStatement("select * from flow_task where serialno = ? and (userid ='OPS' or userid =?) and ( endtime is null or endtime = '')");
		ps.setString(1, sSerialNo);
		ps.setString(2, sUserID);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			// This update only matches rows still held by 'OPS'. If the found task already belongs
			// to the user it changes nothing, yet flow_object is still rewritten.
			executeUpdate(Sqlca, "update Flow_task set UserID=?,UserName = ?,OrgID=?,OrgName=?,ActualBeginTime = ? WHERE serialno=? and userid ='OPS'",
					sUserID, CurUser.getUserName(), CurUser.getOrgID(), CurUser.getBelongOrg().getOrgName(), StringFunction.getTodayNow(), sSerialNo);
			executeUpdate(Sqlca, "update Flow_object set UserID=?,UserName = ?,OrgID=?,OrgName=? WHERE ObjectNo=? and ObjectType = ?",
					sUserID, CurUser.getUserName(), CurUser.getOrgID(), CurUser.getBelongOrg().getOrgName(), sObjectNo, sObjectType);
		}else{
			sReturnValue = "no";
		}
		rs.close();
		ps.close();
		return sReturnValue;
	}

	/**
	 * Binds each parameter as a string in order, closes the statement even on failure, and returns
	 * the affected row count.
	 */
	private static int executeUpdate(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sql);
		try {
			for(int i=0;i<params.length;i++) ps.setString(i+1, params[i]);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
