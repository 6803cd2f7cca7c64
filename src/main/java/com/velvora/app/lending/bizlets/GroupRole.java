/*
 * Grants every role of a role group to a user. It reads the group's role IDs from role_rela. For
 * each one it deletes any user_role row for that user and role, then inserts a fresh row with
 * status '1', the current user as grantor and input user, that user's org, and the system business
 * date as begin and input time. It returns "true" once all roles are done.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class GroupRole extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 获取相关参数
		String sUserID = (String) this.getAttribute("UserID");
		String sGroupID = (String) this.getAttribute("GroupID");
		String sCurUser = (String) this.getAttribute("CurUser");
		ASUser CurUser = new ASUser(sCurUser,Sqlca);
		String sSelected = "";
		
		String sSql = "select roleid from role_rela where rolegroupid=?";
		PreparedStatement statement = Sqlca.conn.prepareStatement(sSql);
		statement.setString(1, String.valueOf(sGroupID));
		ResultSet resultSet = statement.executeQuery();
		
		while(resultSet.next()) {	
			sSelected = DataConvert.toString(resultSet.getString("roleid"));
			
			// Deleting first keeps one row per user and role when the same group is granted again.
			PreparedStatement psDelete = Sqlca.conn.prepareStatement("delete from user_role where userid=? and roleid =?");
			psDelete.setString(1, sUserID);
			psDelete.setString(2, sSelected);
			psDelete.executeUpdate();
			psDelete.close();

			PreparedStatement psInsert = Sqlca.conn.prepareStatement("insert into user_role(userid,roleid,grantor,begintime,"+
							"status,inputuser,inputorg,inputtime)"+
							"values(?,?,?,?,'1',?,?,?)");
			psInsert.setString(1, sUserID);
			psInsert.setString(2, sSelected);
			psInsert.setString(3, CurUser.UserID);
			// Begin and input times come from SystemConfig's business date, not the wall clock.
			psInsert.setString(4, String.valueOf(SystemConfig.getBusinessDate(Sqlca.conn)));
			psInsert.setString(5, CurUser.UserID);
			psInsert.setString(6, CurUser.OrgID);
			psInsert.setString(7, String.valueOf(SystemConfig.getBusinessDate(Sqlca.conn)));
			psInsert.executeUpdate();
			psInsert.close();
		}
		resultSet.close();
		statement.close();
		return "true";
	}

}
