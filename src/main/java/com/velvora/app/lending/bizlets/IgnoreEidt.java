/*
 * Records how an error on a transaction record was resolved, writing the result, handler and time
 * to the Transaction_Record row with the given serial number. The work runs on its own connection
 * from ConnectionUtil, not on Sqlca, and is committed there. Returns "true"; a failure rolls back,
 * prints and rethrows.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.ConnectionUtil;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * 修改交易记录的错误处理结果
 *
 */
public class IgnoreEidt extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNO = (String)this.getAttribute("SerialNO");//流水号
		String sErrorSolve = (String)this.getAttribute("ErrorSolve");//处理结果
		String sErrorSolveUser = (String)this.getAttribute("ErrorSolveUser");//处理人
		String sErrorSolveTime = (String)this.getAttribute("ErrorSolveTime");//处理时间
		
		if(sSerialNO == null ) sSerialNO = "";
		if(sErrorSolve == null ) sErrorSolve = "";
		if(sErrorSolveUser == null ) sErrorSolveUser = "";
		if(sErrorSolveTime == null ) sErrorSolveTime = "";
		
		String sql = "";
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			// Because this connection is separate from Sqlca, its commit neither includes nor
			// waits for the caller's transaction.
			conn = ConnectionUtil.getInstance().getP2PConnection();//jdbc数据库事务连接
			//更新处理结果
			sql = "update Transaction_Record set ERRORSOLVE=?,ERRORSOLVEUSER=?,ERRORSOLVETIME=? where SerialNO=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, sErrorSolve);
			ps.setString(2, sErrorSolveUser);
			ps.setString(3, sErrorSolveTime);
			ps.setString(4, sSerialNO);
			// An update matching no row is not treated as an error and still returns "true".
			ps.executeUpdate();

			conn.commit();
		}catch (Exception e){
			e.printStackTrace();
			if(conn!=null)	conn.rollback();
			throw e;
		}finally{
			// The statement is closed before its connection, each guarded against null when the
			// failure came earlier.
			if(ps!=null) ps.close();
			if(conn!=null) conn.close();
		}
		
		//成功
		return "true";
	}
}
