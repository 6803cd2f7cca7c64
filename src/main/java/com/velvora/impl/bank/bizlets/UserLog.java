/*
 * Writes two kinds of audit rows through the caller's Transaction: a login row in USER_LIST and a
 * user-maintenance row in USER_CHANGINGLOG. Both public methods read their inputs from a HashMap
 * and fill in the user's name and organization from USER_INFO. They stamp the row with the current
 * date and time and insert it with a statement built by string concatenation, each value passing
 * through escapeSql. The login path also calls getRole to add the user's active roles. Committing
 * or rolling back is left to whoever owns Sqlca.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;

import java.util.Date;
import java.util.HashMap;

/**
 * 记录用户的登录信息和维护信息
 * 
 * 
 */
public class UserLog {
	private Transaction Sqlca = null;

	/**
	 * Keeps the given Transaction for every later query and insert; nothing in this class opens,
	 * commits or closes it.
	 */
	public UserLog(Transaction Sqlca) throws Exception {
		this.Sqlca = Sqlca;
	}

	/**
	 * 记录用户登录信息
	 * 
	 * @throws Exception
	 */
	public void UserLoginLog(HashMap hm) throws Exception {
		String sServerName = "";
		String sServerPort = "";
		String sRemoteAddr = "";
		String sRemoteHost = "";
		String sSessionID = "";
		String sUserID = "";
		String sUserName = "";
		String sOrgID = "";
		String sOrgName = "";
		String sBeginTime = "";
		String sUserRole = "";
		String sSql = "";
		ASResultSet rs = null;

		// 获取用户登录信息
		sServerName = (String) hm.get("ServerName");
		// Each map value is cast to String, so an entry of any other type throws
		// ClassCastException at these lines.
		sServerPort = (String) hm.get("ServerPort");
		sRemoteAddr = (String) hm.get("RemoteAddr");
		sRemoteHost = (String) hm.get("RemoteHost");
		sSessionID = (String) hm.get("SessionID");
		sUserID = (String) hm.get("UserID");

		// Only an active user (Status='1') is matched; for an unknown or inactive user the name
		// and organization stay empty strings and the login row is still inserted.
		sSql = " select UserName,BelongOrg,getOrgName(BelongOrg) as BelongOrgName " + " from USER_INFO "
				+ " where UserID = '" + escapeSql(sUserID) + "' " + " and Status='1' ";
		rs = Sqlca.getASResultSet(sSql);
		if (rs.next()) {
			sUserName = rs.getString("UserName");
			sOrgID = rs.getString("BelongOrg");
			sOrgName = rs.getString("BelongOrgName");
		}
		// Closes the statement behind the result set before the next query on the same Transaction
		// is issued.
		rs.getStatement().close();

		// 获取系统当前时间
		sBeginTime = StringFunction.getToday() + " " + StringFunction.getNow();

		// 获取用户角色信息
		sUserRole = getRole(sUserID);

		// 更新USER_LIST
		sSql = " insert into USER_LIST(SessionID,BeginTime,UserID,UserName,OrgID," + " OrgName,ServerName,ServerPort,"
				+ "RemoteAddr,RemoteHost,EndTime,UserRole) " + " values('" + escapeSql(sSessionID) + "','"
				+ escapeSql(sBeginTime) + "','" + escapeSql(sUserID) + "','" + escapeSql(sUserName) + "', " + " '"
				+ escapeSql(sOrgID) + "','" + escapeSql(sOrgName) + "','" + escapeSql(sServerName) + "','"
				+ escapeSql(sServerPort) + "', " + " '" + escapeSql(sRemoteAddr) + "','" + escapeSql(sRemoteHost)
				+ "',null,'" + escapeSql(sUserRole) + "') ";
		// EndTime is inserted as SQL null; this method never sets it, and UserRole holds the
		// string built by getRole.
		Sqlca.executeSQL(sSql);
	}

	/**
	 * 用户属主角色
	 * 
	 * @throws Exception
	 */
	private String getRole(String sUserID) throws Exception {
		String sRoleStr = "";
		ASResultSet rs = null;
		// Each active role becomes 'RoleID RoleName'. For two roles the loop builds '800 Admin;801
		// Teller;' and the substring below drops the trailing semicolon, giving '800 Admin;801
		// Teller'; with no roles the result stays an empty string.
		String sSql = " select RI.RoleID || ' ' || RI.RoleName " + " from USER_ROLE UR,ROLE_INFO RI "
				+ " where UR.RoleID = RI.RoleID " + " and UR.UserID = '" + escapeSql(sUserID) + "' "
				+ " and UR.Status='1' ";
		rs = Sqlca.getASResultSet(sSql);
		while (rs.next()) {
			sRoleStr = sRoleStr + rs.getString(1) + ";";
		}
		if (sRoleStr.length() > 0) {
			sRoleStr = sRoleStr.substring(0, sRoleStr.length() - 1);
		}
		rs.getStatement().close();
		return sRoleStr;
	}

	/**
	 * 记录系统用户维护日志
	 * 
	 * @param hm
	 * @throws Exception
	 */
	public void UserChangingLog(HashMap hm) throws Exception {
		String sLogID = "";
		String sChangingType = "";
		String sChangingTypeName = "";
		String sChangingTime = "";
		String sUserID = "";
		String sUserName = "";
		String sOrgID = "";
		String sOrgName = "";
		String sBusinessNo = "";
		String sBusinessType = "";
		String sCustomerID = "";
		String sCustomerName = "";
		String sCertType = "";
		String sBeforeChangingInfo = "";
		String sAfterChangingInfo = "";
		String sRemark = "";
		String sSql = "";
		ASResultSet rs = null;

		// 获取用户维护信息
		sChangingType = (String) hm.get("ChangingType");
		sChangingTypeName = (String) hm.get("ChangingTypeName");
		sUserID = (String) hm.get("UserID");
		sBusinessNo = (String) hm.get("BusinessNo");
		sBusinessType = (String) hm.get("BusinessType");
		sCustomerID = (String) hm.get("CustomerID");
		sCustomerName = (String) hm.get("CustomerName");
		sCertType = (String) hm.get("CertType");
		sBeforeChangingInfo = (String) hm.get("BeforeChangingInfo");
		sAfterChangingInfo = (String) hm.get("AfterChangingInfo");
		sRemark = (String) hm.get("Remark");

		// Unlike the login lookup, this query has no Status filter, so a change by an inactive
		// user still carries that user's name and organization.
		sSql = " select UserName,BelongOrg,getOrgName(BelongOrg) as BelongOrgName " + " from USER_INFO "
				+ " where UserID = '" + escapeSql(sUserID) + "' ";
		rs = Sqlca.getASResultSet(sSql);
		if (rs.next()) {
			sUserName = rs.getString("UserName");
			sOrgID = rs.getString("BelongOrg");
			sOrgName = rs.getString("BelongOrgName");
		}
		rs.getStatement().close();

		// 获取系统当前时间
		sChangingTime = StringFunction.getToday() + " " + StringFunction.getNow();

		// 生成日志ID
		sLogID = DBKeyHelp.getSerialNo("USER_CHANGINGLOG", "LogID", "", "yyyyMMdd", "000000", new Date(), Sqlca);

		// 更新USER_CHANGINGLOG
		sSql = " insert into USER_CHANGINGLOG(LogID,ChangingType,ChangingTypeName, "
				+ " ChangingTime,UserID,UserName,OrgID,OrgName,BusinessNo,BusinessType, "
				+ " CustomerID,CustomerName,CertType,BeforeChangingInfo," + "AfterChangingInfo,Remark) " + " values('"
				+ escapeSql(sLogID) + "','" + escapeSql(sChangingType) + "','" + escapeSql(sChangingTypeName) + "','"
				+ escapeSql(sChangingTime) + "', " + " '" + escapeSql(sUserID) + "','" + escapeSql(sUserName) + "','"
				+ escapeSql(sOrgID) + "','" + escapeSql(sOrgName) + "','" + escapeSql(sBusinessNo) + "','"
				+ escapeSql(sBusinessType) + "', " + " '" + escapeSql(sCustomerID) + "','" + escapeSql(sCustomerName)
				+ "','" + escapeSql(sCertType) + "','" + escapeSql(sBeforeChangingInfo) + "', " + " '"
				+ escapeSql(sAfterChangingInfo) + "','" + escapeSql(sRemark) + "') ";
		// LogID, generated just above by DBKeyHelp from the current date through the same Sqlca,
		// is the first column of the row, followed by the map values in the order they were read.
		Sqlca.executeSQL(sSql);
	}

	// 转义SQL字符串常量中的单引号，null原样返回
	private static String escapeSql(String sValue) {
		// Doubling a quote keeps it inside the literal: O'Brien becomes O''Brien, which the
		// database stores as O'Brien.
		return sValue == null ? null : sValue.replace("'", "''");
	}

}
