/*
 * Reassigns a flow_task row to a user. It reads the user's name, org and org name from user_info,
 * writes them with the UserID onto the task whose serial number is ftSerialNo, commits, and
 * returns null.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateUserInfo extends Bizlet {
	public Object run(Transaction sqlca) throws Exception {
		String sUserID = DataConvert.toString((String) this.getAttribute("UserID"));
		String sftSerialNo = DataConvert.toString((String) this.getAttribute("ftSerialNo"));

		String sUserName ="";
		String sOrgID = "";
		String sOrgName = "";

		ASResultSet rs = sqlca.getASResultSet("select userid,username,belongorg,getorgname(belongorg) as orgname from user_info where userid='"
				+ escapeSql(sUserID) + "'");

		// An unknown user leaves the name and org strings empty, and the task is still updated
		// with those empty values.
		if (rs.next()) {
			sUserName = DataConvert.toString(rs.getString("username"));
			sOrgID = DataConvert.toString(rs.getString("belongorg"));
			sOrgName = DataConvert.toString(rs.getString("orgname"));
		}
		rs.close();

		sqlca.executeSQL2("update flow_task set Userid='" + escapeSql(sUserID) + "',UserName='" + escapeSql(sUserName) + "',OrgID='" + escapeSql(sOrgID) + "',OrgName='" + escapeSql(sOrgName) + "' where serialno='" + escapeSql(sftSerialNo) + "'");
		sqlca.conn.commit();
		return null;
	}

	/**
	 * Doubles single quotes so the value stays inside its SQL literal, e.g. O'Neil becomes
	 * O''Neil.
	 */
	private static String escapeSql(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}
