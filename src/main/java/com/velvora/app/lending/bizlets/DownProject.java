/*
 * Copies one PROJECT_INFO row, chosen by SerialNO, from the transaction's connection to the same
 * table on the connection returned by ConnectionUtil's getP2PConnection. The target row is deleted
 * and then inserted again, and both steps are committed together. It returns "true", or "error"
 * after rolling back both connections.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.ConnectionUtil;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class DownProject extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNO = (String)getAttribute("SerialNO");
		if(sSerialNO == null) sSerialNO = "";
		
		String sql = "";
		ArrayList<String> list = new ArrayList<String>();
		Connection conn = null,p2pConn = null;
		boolean bAutoCommit = true;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = Sqlca.getConnection();
			// Auto-commit is switched off for the read, and the saved mode is put back in the
			// finally block.
			bAutoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			sql = "select SerialNO,ProjectName,LoanTerm,LoanRate,LoanAmount,PaymentMethod,"+
				  "Status,BeginTime,OperateUser,EndTime,EndUser,EndReason,DealTime,ContractID,"+
				  "GranAntee,TradeFee,RateDate,ProjectDes,OperateTime,Remark,Operate,LockFlag,"+
				  "BeginDate,EndDate,InvalidDate,InvalidTime,ReciprocalTime,TopRecordTime from PROJECT_INFO where SerialNO=?";
			
			ps = conn.prepareStatement(sql);
			ps.setString(1, sSerialNO);
			rs = ps.executeQuery();
			while(rs.next()){
				// The 28 columns are stored in select order, which matches the insert's column
				// list. Two matching rows would give 56 values, and binding index 29 against 28
				// placeholders would throw.
				for(int i=1;i<=28;i++){
					list.add(rs.getString(i));
				}
			}
			// Only reads ran on conn, so this commit just ends that transaction before the other
			// connection is used.
			conn.commit();

			p2pConn = ConnectionUtil.getInstance().getP2PConnection();
			sql = "delete from PROJECT_INFO where SerialNO=?";
			ps = p2pConn.prepareStatement(sql);
			ps.setString(1, sSerialNO);
			ps.executeUpdate();
			
			sql = "insert into PROJECT_INFO(SerialNO,ProjectName,LoanTerm,LoanRate,LoanAmount,PaymentMethod,"+
				  "Status,BeginTime,OperateUser,EndTime,EndUser,EndReason,DealTime,ContractID,"+
				  "GranAntee,TradeFee,RateDate,ProjectDes,OperateTime,Remark,Operate,LockFlag,"+
				  "BeginDate,EndDate,InvalidDate,InvalidTime,ReciprocalTime,TopRecordTime)" +
				  " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			ps = p2pConn.prepareStatement(sql);
			// The number of parameters bound is the list size, so with exactly one source row all
			// 28 placeholders are filled.
			for(int i=1;i<=list.size();i++){
				ps.setString(i, list.get(i-1));
			}
			ps.executeUpdate();
			p2pConn.commit();
			
			return "true";
		} catch (Exception e) {
			e.printStackTrace();
			// Both connections are rolled back and the exception is swallowed; the caller sees
			// only "error".
			if(conn != null)conn.rollback();
			if(p2pConn != null)p2pConn.rollback();  
			return "error";
		}finally{
			if(ps != null)ps.close();
			if(p2pConn != null)p2pConn.close();
			// conn is not closed here; only its auto-commit mode is restored.
			if(conn != null)conn.setAutoCommit(bAutoCommit);
			if(rs != null)rs.close();
		} 
	}
}
