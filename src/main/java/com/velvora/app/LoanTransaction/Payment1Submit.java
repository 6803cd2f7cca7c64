/*
 * Sends a repayment through JsptoTrans using the method, agreement number, amount and loan serial
 * set by the setters. On return code "0000" it sets the contract's project_info status to '106' if
 * Acct_Loan still has loans in status 10, 20 or 30 for that contract, otherwise to '105'. Any
 * other code is turned into an error message with TransTools.getErrorMss and returned. Exceptions
 * roll back and return "FAILD". The result is kept in the static SUCCESSED, shared by all
 * instances.
 */
package com.velvora.app.LoanTransaction;

import com.velvora.are.sql.Transaction;
import com.velvora.web.service.imp.transclass.JsptoTrans;
import com.velvora.web.service.imp.transclass.transformobject.OPayInfoRes;
import com.velvora.web.service.imp.util.TransTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Payment1Submit  {
	private String ObjectNo;//第三方协议编号
	private String Amt;//金额
	private String SerialNo;//借据编号
	private String Method; //还款方式
	public static String SUCCESSED = "SUCCESSED";//交易状态
	public void setObjectNo(String ObjectNo){
		this.ObjectNo = ObjectNo;
	}
	public void setAmt(String Amt){
		this.Amt = Amt;
	}
	public void setSerialNo(String SerialNo)
	{
		this.SerialNo = SerialNo;
	}
	public void setMethod(String Method)
	{
		this.Method = Method;
	}
	public String init(Transaction Sqlca)throws Exception{
		// Resets the shared static field, since a prior call may have left an error message or
		// "FAILD" in it.
		SUCCESSED = "SUCCESSED";
		String stype = "";
		String sSql = "";
		int Count = 0;
		try {
				Connection conn = null;
				JsptoTrans jt = new JsptoTrans();
				jt.setMethod(Method);
				jt.setObjectNo(ObjectNo);
				jt.setAmt(Amt);
				jt.setObjectType("");
				jt.setSerialNo(SerialNo);
				jt.setConn(conn);
				// The response's return type decides the branch below: only "0000" leads to the
				// status update.
				OPayInfoRes opir =(OPayInfoRes) jt.runPayment();
				stype = opir.getReturnType();
			if("0000".equals(stype))
			{
			
				// For example, 2 matching loans give '106'; 0 give '105'.
				Count = Integer.parseInt(queryString(Sqlca.getConnection(),"select count(*) from Acct_Loan where  LoanStatus in ('10','20','30') and ContractSerialNo=? ",ObjectNo));
				if(Count>0)
				{
					 sSql = "Update project_info set status='106' where contractid=?";
					 executeUpdate(Sqlca.getConnection(),sSql,ObjectNo);
				}
				else
				{
					 sSql = "Update project_info set status='105' where contractid=?";
					 executeUpdate(Sqlca.getConnection(),sSql,ObjectNo);
				}
			}
			else
			{
				
				// The message for the return code becomes this call's result in place of
				// "SUCCESSED".
				SUCCESSED = TransTools.getErrorMss(stype); 
			}
		} 
		catch (Exception e) {
			Sqlca.rollback();
			e.printStackTrace();
			SUCCESSED ="FAILD";
			return SUCCESSED;
		} 
		finally {
			try {
					Sqlca.disConnect();
					Sqlca = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	 return SUCCESSED;
	}

	/**
	 * Returns column 1 of the first row, or null when no row matches, and closes the statement in
	 * every case.
	 */
	private static String queryString(Connection conn, String sql, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Binds each argument as a string by position and returns the affected row count.
	 */
	private static int executeUpdate(Connection conn, String sql, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
