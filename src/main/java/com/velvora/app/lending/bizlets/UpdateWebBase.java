/*
 * Writes TopRecordTime and OperateTime to the Project_Info row matching the SerialNO attribute. It
 * uses a connection from ConnectionUtil's getP2PConnection, not Sqlca. It runs its own
 * transaction: autocommit off, commit after the update, rollback on failure. Failures return
 * "false" instead of throwing, and the statement and connection are closed in finally.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.ConnectionUtil;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class UpdateWebBase extends Bizlet{
	//实现run方法，接收参数
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNO = (String)this.getAttribute("SerialNO");
		if(sSerialNO == null) sSerialNO = "";
		
		String sTopRecordTime = (String)this.getAttribute("TopRecordTime");
		if(sTopRecordTime == null) sTopRecordTime = "";
		String sOperateTime = (String)this.getAttribute("OperateTime");
		if(sOperateTime == null) sOperateTime = "";
		
		String sql = "";
		Connection p2pConn = null;
		
		PreparedStatement ps = null;
		sql = "update Project_Info set TopRecordTime=?,OperateTime=? where SerialNO=?";
		try {
			p2pConn = ConnectionUtil.getInstance().getP2PConnection();
			// With autocommit off, the update becomes visible only through the explicit commit
			// below. Since Sqlca is not used, the outcome does not follow the caller's
			// transaction.
			p2pConn.setAutoCommit(false);
			ps = p2pConn.prepareStatement(sql);
			ps.setString(1, sTopRecordTime);
			ps.setString(2, sOperateTime);
			ps.setString(3, sSerialNO);
			ps.executeUpdate();
			p2pConn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			if(p2pConn!=null)
			{
				p2pConn.rollback();
			}
			// The finally block still runs before "false" is returned, closing the statement and
			// connection.
			return "false";
		}finally{
			if(ps!=null)
			{
				ps.close();
			}
			if(p2pConn!=null)
			{
				p2pConn.close();
			}
			
		}
		return "true";
	}
}
