/*
 * Writes one Transaction_Record row with TransType "2010" through a separate connection from
 * ConnectionUtil.getP2PConnection(), not through the passed transaction. The row is committed on
 * that connection right away, so it stays even if the caller's transaction later rolls back.
 * Returns "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.ConnectionUtil;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * 描述：<br>
 * 	将数据存入Transaction_Record表 
 *
 */
public class InsertCheckFeeMoney extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception {
		
		String sAmount    = (String)this.getAttribute("sAmount");
		String sDirection = (String)this.getAttribute("sDirection");
		String sRemark    = (String)this.getAttribute("sRemark");
		
		if(sAmount==null) sAmount="";
		if(sDirection==null) sDirection="";
		if(sRemark==null) sRemark="";
		
		String sql = "";
		
		//插入外部数据库的连接
		Connection conn = null;
	    PreparedStatement ps = null;

		try{
			// Values are bound through PreparedStatement parameters, so quotes in the remark need
			// no escaping; Amount is bound as text, "" when missing.
			sql = "insert into Transaction_Record(SerialNO,Amount,Direction,Remark,TransType)" +
			  		"values(?,?,?,?,?)";
			
			conn = ConnectionUtil.getInstance().getP2PConnection();
			
			ps = conn.prepareStatement(sql);
			
			ps.setString(1, DBKeyHelp.getSerialNo());
			ps.setString(2, sAmount);
			ps.setString(3, sDirection);
			ps.setString(4, sRemark);
			ps.setString(5, "2010");
			
			ps.executeUpdate();
			
			conn.commit();//提交事务
		
		}catch (Exception e) {
			e.printStackTrace();
			if (conn !=null) {
				conn.rollback();
			}
			throw e;
		} finally {
			if (ps != null) ps.close();
			if (conn !=null) conn.close();
		}

		return "true";
	}
	
}
