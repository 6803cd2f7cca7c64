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
			
			Sqlca.executeSQL("delete from user_role where userid='"+sUserID+"' and roleid ='"+sSelected+"'");

			Sqlca.executeSQL("insert into user_role(userid,roleid,grantor,begintime,"+
							"status,inputuser,inputorg,inputtime)"+
							"values('"+sUserID+"',"+
							"'"+sSelected+"',"+
							"'"+CurUser.UserID+"',"+
							"'"+SystemConfig.getBusinessDate(Sqlca.conn)+"',"+
							"'1',"+
							"'"+CurUser.UserID+"',"+
							"'"+CurUser.OrgID+"',"+
							"'"+SystemConfig.getBusinessDate(Sqlca.conn)+"')");
		}
		resultSet.close();
		statement.close();
		return "true";
	}

}
