/*
 * Hands a credit application to the scanning user. Business_Apply gets Flag4 '02' and the user as
 * scanning and input user, then the CBCreditApply flow task and flow object are reassigned to that
 * user's ID, name and organization from ASUser. If no application row is updated, it throws
 * "Working" before touching the flow tables.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class UpdateSacnning extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String SerialNo = (String)this.getAttribute("SerialNo");
		String userID = (String) this.getAttribute("UserID");
		// The user's name and organization are loaded before any update, for use in both flow
		// tables.
		ASUser as = new ASUser(userID,Sqlca);
		String result = "";
		int updateAppList = 0;
		result = "Secces";
		String sSql = "update Business_Apply set Flag4 = '02',SacnningUser = ?,"+
				"InputUserID = ? where SerialNo = ?";
		updateAppList = executeUpdate(Sqlca, sSql, userID, userID, SerialNo);
		// Zero rows means no application has this serial number. Throwing here leaves the flow
		// records unchanged.
		if(updateAppList <= 0)
			throw new Exception("Working");
		
		//更新申请任务的处理人
		sSql = 	"update Flow_Task set UserID = ?,UserName = ?,OrgID = ?,"+
				"OrgName = ? where ObjectNo = ? and ObjectType = 'CBCreditApply'";
		executeUpdate(Sqlca, sSql, as.UserID, as.UserName, as.OrgID, as.BelongOrgName, SerialNo);
		
		//更新申请流程对象的处理人
		sSql =  "update FLOW_OBJECT set OrgID = ?,OrgName = ?,UserID = ?,UserName = ? "+
				" where ObjectNo = ? and ObjectType = 'CBCreditApply'";
		// Arguments follow this statement's SET order, organization first, unlike the task update.
		executeUpdate(Sqlca, sSql, as.OrgID, as.BelongOrgName, as.UserID, as.UserName, SerialNo);	
		return result;
	}

	private static int executeUpdate(Transaction Sqlca, String sql, String... params) throws Exception {
		try (PreparedStatement ps = Sqlca.conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			return ps.executeUpdate();
		}
	}
	
}
