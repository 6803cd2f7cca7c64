/*
 * Blanks the permission fields of one role assignment in user_power_role and in
 * user_power_role_info. Both tables are matched on SerialNo and ROLEID from the sSerialNo and
 * sRoleId attributes. Both statements run through runUpdate on the Transaction's connection, role
 * table first, with no commit here. Returns "".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

/**
 * 清空表user_power_role和user_power_role_info中的权限信息
 * 
 */
public class UpdateStateNo extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		
		//获得组件参数
		String UserID = DataConvert.toString((String)this.getAttribute("sUserId"));
		String RoleID = DataConvert.toString((String)this.getAttribute("sRoleId"));
		String SerialNo = DataConvert.toString((String)this.getAttribute("sSerialNo"));
		//将空值转化为空字符串
		if(UserID == null) UserID = "";
		if(RoleID == null) RoleID = "";
		if(SerialNo == null) SerialNo = "";
		//定义变量
		String sSql = "";
		String sSql2 = "";
		//清空对应记录的权限字段
		sSql = 	" update user_power_role set " +
				"POPEDOMLEVEL = ''," +//权利级别
				"AREA ='',"+//区域
				"APPLYSUMMAX ='',"+//申请金额上限
				"APPLYSUMLEAST ='',"+//申请金额下限
				"PRODUCTTYPE ='', "+//产品码值
				"CUSTOMERTYPE ='',"+//客户类型
				"ACCOUNTTYPE ='',"+//账户组织码值
				"STATE ='' "+//状态
				"where SerialNo = ? "+
				"AND ROLEID = ?";
		sSql2 = " update user_power_role_info set " +
				"POPEDOMLEVEL = ''," +//权利级别
				"AREA ='',"+//区域
				"APPLYSUMMAX ='',"+//申请金额上限
				"APPLYSUMLEAST ='',"+//申请金额下限
				"PRODUCTTYPE ='', "+//产品码值
				"CUSTOMERTYPE ='',"+//客户类型
				"ACCOUNTTYPE ='' "+//账户组织码值
				"where SerialNo = ? AND ROLEID = ?";
		// Argument order must follow the placeholders, SerialNo before RoleID, in both statements.
		runUpdate(Sqlca, sSql, SerialNo, RoleID);
		runUpdate(Sqlca, sSql2, SerialNo, RoleID);
		return "";
	}

	/**
	 * Binds each vararg as a string parameter in order, executes, and closes the statement in
	 * finally even on failure; the returned row count is ignored by run.
	 */
	private static int runUpdate(Transaction Sqlca, String sSql, String... args) throws Exception {
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		try {
			for (int i = 0; i < args.length; i++) {
				pstmt.setString(i + 1, args[i]);
			}
			return pstmt.executeUpdate();
		} finally {
			pstmt.close();
		}
	}

}
