/*
 * Releases a loan only when it is fully funded. It compares the contract's BusinessSum with the
 * total investsum of all user_contract rows for the contract. When they are equal it runs the
 * "DrawDown" transaction on Sqlca's connection and returns "SUCCESSED"; otherwise it returns
 * "DIFFER". Exceptions roll back and return "FAILD", and the finally block disconnects. The result
 * is held in a static field shared by all instances.
 */
package com.velvora.app.LoanTransaction;

import com.velvora.are.sql.Transaction;
import com.velvora.web.service.imp.transclass.JsptoTrans;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**放款支付，报文登记*/
public class PutOutSubmit {
	private String ObjectNo;//业务申请流水号
	private String UserID;//用户编号
	public static String SUCCESSED = "SUCCESSED";
	public void setObjectNo(String ObjectNo){
		this.ObjectNo = ObjectNo;
	}
	public void setUserID(String UserID){
		this.UserID = UserID;
	}
	/**
	 * ObjectNo is the contract serial number, used both as business_contract.serialno and as
	 * user_contract.contractno.
	 */
	public String init(Transaction Sqlca) throws Exception{
		double dBusinessSum1 = 0.0;
		double dBusinessSum2 = 0.0;
			try {
					dBusinessSum1 = queryDouble(Sqlca.getConnection(),"select BusinessSum from business_contract where serialno=? ",ObjectNo);
					dBusinessSum2 = queryDouble(Sqlca.getConnection(),"select sum(investsum) from user_contract where contractno = ? ",ObjectNo);
					System.out.println("BusinessSum1========"+dBusinessSum1);
					System.out.println("BusinessSum2========"+dBusinessSum2);
					// The double values are compared exactly: 10000.0 against 10000.0 proceeds,
					// while 10000.0 against 9999.99 returns "DIFFER". A contract with no row and
					// no investments reads 0.0 on both sides and also proceeds.
					if(dBusinessSum1 == dBusinessSum2){
						Connection conn = Sqlca.getConnection();
						JsptoTrans jt = new JsptoTrans();//公共交易类
						jt.setMethod("DrawDown");
						jt.setObjectNo(ObjectNo);
						jt.setUserID(UserID);
						jt.setConn(conn);
						jt.runPutout();//调用交易
						SUCCESSED = "SUCCESSED";
				}else{
					SUCCESSED="DIFFER";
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
	 * Returns column 1 of the first row as a double, or 0.0 when no row matches; JDBC getDouble
	 * also gives 0.0 for SQL NULL, such as a sum over no rows.
	 */
	private static double queryDouble(Connection conn, String sql, String param) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getDouble(1) : 0.0;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
}
