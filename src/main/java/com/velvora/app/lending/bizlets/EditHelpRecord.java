/*
 * Copies one Help_Info row, chosen by SerialNO, from the transaction's connection to the P2P
 * connection. The old copy there is deleted first, then the row is inserted again and committed.
 * It returns "true". On any exception it rolls back the P2P connection and rethrows.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.ConnectionUtil;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class EditHelpRecord extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNO = (String)getAttribute("SerialNO");
		if(sSerialNO == null) sSerialNO = "";
		
		String sql = "";
		Connection conn = null,p2pConn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList<String> list = new ArrayList<String>();
		try {
			// conn is only read from, so its auto-commit mode is left as it is and it is never
			// committed or rolled back.
			conn = Sqlca.getConnection();
			sql = "select SerialNO,Status,Title,Content,InputTime,InputUser,UpdateUser,UpdateTime,CatalogNO from Help_Info where SerialNO=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, sSerialNO);
			rs = ps.executeQuery();
			while(rs.next()){
				for(int i=1;i<=9;i++){
					// Content, the fourth column, is URL-encoded with GBK here and decoded with
					// GBK before the insert, so the inserted text equals what was read. A null
					// Content makes URLEncoder.encode throw, which goes to the catch block.
					if(i==4){
						list.add(URLEncoder.encode(rs.getString(i),"GBK"));
					}else{
						list.add(rs.getString(i));
					}
				}
			}
			
			p2pConn = ConnectionUtil.getInstance().getP2PConnection();
			sql = "delete from Help_Info where SerialNO=?";
			ps = p2pConn.prepareStatement(sql);
			ps.setString(1, sSerialNO);
			ps.executeUpdate();
			
			sql = "insert into Help_Info (SerialNO,Status,Title,Content,InputTime,InputUser,UpdateUser,UpdateTime,CatalogNO) values(?,?,?,?,?,?,?,?,?)";
			ps = p2pConn.prepareStatement(sql);
			for(int i=1;i<=list.size();i++){
				if(i==4){
					ps.setString(i, URLDecoder.decode(list.get(i-1), "GBK"));
				}else{
					ps.setString(i, list.get(i-1));
				}
			}
			ps.executeUpdate();
			p2pConn.commit();
			
			return "true";
		} catch (Exception e) {
			e.printStackTrace();
			if(p2pConn != null)p2pConn.rollback();
			// The exception is rethrown after the rollback.
			throw e;
		}finally{
			// The result set, the last statement and the P2P connection are closed; conn stays
			// open.
			if(rs != null){rs.close();}
			if(ps != null){ps.close();}
			if(p2pConn != null){p2pConn.close();}
		}
	}
}
