/*
 * Records a check status per query date in Check_Result, using the connection from
 * ConnectionUtil's P2P getter. It updates the row for that date if one exists, and otherwise
 * inserts a new row keyed by a serial from DBKeyHelp. It then commits and returns "TRUE"; failures
 * are rolled back and rethrown, and the finally block closes the result set, statement and
 * connection.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.ConnectionUtil;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SetCheckStatus extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sStatus = (String) this.getAttribute("sStatus");
		if(sStatus == null) sStatus = "";
		
		// The attribute named sSerialNO carries the query date that serves as the row key.
		String sQueryDate = (String) this.getAttribute("sSerialNO");
		if(sQueryDate == null) sQueryDate = "";

		String sql="";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sSerialNO = null;
		
		try{
			conn = ConnectionUtil.getInstance().getP2PConnection();
			
			sql = "select SerialNO from Check_Result where QueryDate=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, sQueryDate);
			rs = ps.executeQuery();
			// Only whether a row exists matters; the last serial read is kept.
			while(rs.next()){
				sSerialNO = rs.getString("SerialNO");
			}
			if(sSerialNO != null){
				sql = "update Check_Result set Status=? where QueryDate=?";
				ps = conn.prepareStatement(sql);
				ps.setString(1, sStatus);
				ps.setString(2, sQueryDate);
			}else{
				sql = "insert into Check_Result(SerialNO,Status,QueryDate) values(?,?,?)";
				ps = conn.prepareStatement(sql);
				ps.setString(1, DBKeyHelp.getSerialNo());
				ps.setString(2, sStatus);
				ps.setString(3, sQueryDate);
			}
			ps.executeUpdate();
			conn.commit();
			return "TRUE";
		}catch (Exception e) {
			e.printStackTrace();
			if(conn != null)
				conn.rollback();
			throw e;
		}finally{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
			if(conn != null)
				conn.close();
		}
	}

}
