/*
 * Records who confirmed the reconciliation for a date, and when, in Check_Result on the P2P
 * connection. If any row for that date exists, the user and time are updated. Otherwise a new row
 * is inserted with a serial number from DBKeyHelp. Exactly one executeUpdate runs, and it is then
 * committed, or rolled back on failure.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.ConnectionUtil;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 更新对账时间
 **/
public class ChangeComAccount extends Bizlet
{
	public Object run(Transaction transaction) throws Exception
    {	    
		// The attribute named SerialNO carries the reconciliation date that every query below
		// filters on.
		String sQueryDate = (String) getAttribute("SerialNO");//对账日期
		String sUserID = (String) getAttribute("UserID");		//当前用户
		String sCurrentTime = (String) getAttribute("CurrentTime");//当前时间
		
		// Missing attributes become empty strings, so an absent date is looked up and stored as ""
		// and never bound as SQL NULL.
		if(sQueryDate == null) sQueryDate = "";
		if(sUserID == null) sUserID = "";
		if(sCurrentTime == null) sCurrentTime = "";
		String sql = "";
		
		
		Connection conP2P = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sSerialNO = null;
		try {
			conP2P = ConnectionUtil.getInstance().getP2PConnection();
			sql = "select SerialNO from Check_Result where QueryDate=?";
			ps = conP2P.prepareStatement(sql);
			ps.setString(1, sQueryDate);
			rs = ps.executeQuery();
			// The loop only detects whether a row exists; the value read is used as a flag and not
			// as a key.
			while (rs.next()) {
				sSerialNO = rs.getString("SerialNO");
			}
			if (sSerialNO != null) {
				// The update filters on QueryDate, so every row sharing that date gets the same
				// user and time.
				sql = "update Check_Result set CheckUser=?,CheckTime=? where QueryDate=?";
				ps = conP2P.prepareStatement(sql);
				ps.setString(1, sUserID);
				ps.setString(2, sCurrentTime);
				ps.setString(3, sQueryDate);
			}
			else{
				sql = "insert into Check_Result(SerialNO,QueryDate,CheckUser,CheckTime) values(?,?,?,?)";
				ps = conP2P.prepareStatement(sql);
				ps.setString(1, DBKeyHelp.getSerialNo());
				ps.setString(2, sQueryDate);
				ps.setString(3, sUserID);
				ps.setString(4, sCurrentTime);
			}
			// The single executeUpdate runs whichever statement the branch above prepared, either
			// the update or the insert.
			ps.executeUpdate();
			conP2P.commit();
		} catch (Exception e) {
			e.printStackTrace();
			if (conP2P != null) {
				conP2P.rollback();
			}
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
			if (conP2P != null) {
				conP2P.close();
			}
		}
		return "true";
    }
}
