/*
 * Moves sRepayMoney between two rows of Org_Account_Info on the P2P connection. The receiving row
 * is found by account type, credited, and then the row sOutSerialNO is debited. Both updates are
 * committed together. On any exception the work is rolled back and the exception is rethrown, so
 * "TRUE" means the commit succeeded.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.ConnectionUtil;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 *调额业务
 */
public class ChangeAmount extends Bizlet {
	public Object run(Transaction transaction) throws Exception {
		String sAccountType = (String) getAttribute("sAccountNO");
		String sRepayMoney = (String) getAttribute("sRepayMoney");
		String sOutSerialNO = (String) getAttribute("sOutSerialNO");
		String sBalance = (String) getAttribute("sBalance");// 投资人余额
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "";
		String reSerialNO = "";
		try {
			conn = ConnectionUtil.getInstance().getP2PConnection();
			// 1、获取接收账户流水号
			sql = "select SerialNO from Org_Account_Info where AccountType=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, sAccountType);
			rs = ps.executeQuery();
			// If several accounts share the type, the last row read wins. If none matches,
			// reSerialNO stays "" and the credit below updates nothing.
			while (rs.next()) {
				reSerialNO = rs.getString(1);
			}
			
			// 2、更新接收账户和发起账户的可用余额
			sql = "update Org_Account_Info set UsableBalance=UsableBalance+? where SerialNO=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, sRepayMoney);
			ps.setString(2, reSerialNO);
			// A zero row count aborts before the debit runs, and the catch block rolls back, so
			// money is never taken from the source without being credited.
			if (ps.executeUpdate() == 0) {
				throw new Exception("接收账户不存在");
			}
			sql = "update Org_Account_Info set UsableBalance=UsableBalance-? where SerialNO=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, sRepayMoney);
			ps.setString(2, sOutSerialNO);
			ps.executeUpdate();
			// Committing only after both updates keeps the credit and the debit in one unit of
			// work.
			conn.commit();
		} catch (Exception e) {
			if (conn != null) {
				conn.rollback();
			}
			e.printStackTrace();
			throw e;
		} finally {
			if (ps != null) {
				ps.close();
			}
			if (rs != null) {
				rs.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
		return "TRUE";
	}
}
