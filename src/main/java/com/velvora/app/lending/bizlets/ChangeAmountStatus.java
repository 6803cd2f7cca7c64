/*
 * Records an approved limit-change operation as a single row in Account_Freeze on the P2P
 * connection. The row holds the fund account, user, operation type and date, reason, operator, org
 * and serial number. The insert is committed, or rolled back with the exception rethrown, so
 * "TRUE" is returned only after a successful commit.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.ConnectionUtil;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 *调额审核成功交易处理
 */
public class ChangeAmountStatus extends Bizlet {
	public Object run(Transaction transaction) throws Exception {
		String sSerialNO = (String) getAttribute("sSerialNO");		//主键主要用于存放 变更的额度
		String sUserAccount = (String) getAttribute("sUserAccount");	//资金账号
		String sUserID = (String) getAttribute("sUserID");	//用户ID
		String sOperateType = (String) getAttribute("sOperateType");	//操作类型
		String sOperateDate = (String) getAttribute("sOperateDate");	//发起时间
		String sReason = (String) getAttribute("sReason");	//发起原因
		String sOperateUserID = (String) getAttribute("sOperateUserID");	//发起人ID
		String sOperateOrgID = (String) getAttribute("sOperateOrgID");		//发起机构ID
		
		String sql = "insert into Account_Freeze(OBJECTTYPE,OBJECTNO,OPERATETYPE,OPERATEDATE,REASON,OPERATEUSERID,OPERATEORGID,SerialNO) values (?,?,?,?,?,?,?,?)";
		
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = ConnectionUtil.getInstance().getP2PConnection();
			// The parameters follow the column list in order: the fund account goes into
			// OBJECTTYPE and the user ID into OBJECTNO, and the serial number is bound last.
			ps = conn.prepareStatement(sql);
			ps.setString(1, sUserAccount);
			ps.setString(2, sUserID);
			ps.setString(3, sOperateType);
			ps.setString(4, sOperateDate);
			ps.setString(5, sReason);
			ps.setString(6, sOperateUserID);
			ps.setString(7, sOperateOrgID);
			ps.setString(8, sSerialNO);
			ps.executeUpdate();
			conn.commit();
		} catch (Exception e) {
			// Rollback runs only when a connection was obtained. A failure inside getP2PConnection
			// skips it and is just rethrown.
			if (conn != null) {
				conn.rollback();
			}
			e.printStackTrace();
			throw e;
		} finally {
			if (ps != null) {
				ps.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
		return "TRUE";
	}
}
