/*
 * Replaces the account number and account holder stored in Account_Info for a user, touching only
 * rows with Status '2'. It works on its own connection from ConnectionUtil rather than on the
 * passed Transaction, commits or rolls back that connection itself, and always closes it.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.ConnectionUtil;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class UpdateCardInfo extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		
		// 将页面参数传递给变量
		String sUserID=(String) this.getAttribute("sUserID");
		String sNewAccountNO=(String) this.getAttribute("sNewAccountNO");
		String sNewAccountBelong=(String) this.getAttribute("sNewAccountBelong");
		
		String sql = "";
		Connection conn = null;
		PreparedStatement ps = null;
		
		try {
			// Work on this connection is separate from Sqlca, so the caller's transaction does not
			// govern this update.
			conn=ConnectionUtil.getInstance().getP2PConnection();
			sql = "update Account_Info set AccountNO=?,AccountBelong=? where UserID=? and Status='2'";
	        ps = conn.prepareStatement(sql);
	        ps.setString(1, sNewAccountNO);
	        ps.setString(2, sNewAccountBelong);
	        ps.setString(3, sUserID);
	        ps.executeUpdate();
	        conn.commit();
		} catch (Exception e) {
			// On failure the update is rolled back and the exception rethrown, so the caller gets
			// the error instead of "TRUE".
			if(conn!=null){
				conn.rollback();
			}	
			e.printStackTrace();
			throw e;
		} finally {
			if (ps != null){ps.close();}
			if (conn != null){conn.close();}
		}
		return "TRUE";
	}

}
