/*
 * Replaces a user's active return card in Account_Info. The row with ISRETURNCARD '1' and Status
 * '2' is copied into a new row with a fresh serial number, the new account number and owner,
 * status '2' and the current time. The row named by serialNo is then set to status '3' with
 * ISRETURNCARD '0'. Set the four fields before calling init, which commits both statements
 * together and returns "SUCCESSED" or "FAILD".
 */
package com.velvora.app.LoanTransaction;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ChangeCard{
	public static String SUCCESSED = "SUCCESSED";
	private String serialNo;
	private String userId;
	private String accountNO;
	private String accountBelong;
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setAccountNO(String accountNO) {
		this.accountNO = accountNO;
	}
	public void setAccountBelong(String accountBelong) {
		this.accountBelong = accountBelong;
	}

	public String init(Transaction Sqlca) throws Exception {
		String sql1;
		String sql2;
		PreparedStatement ps = null;
		String newstatus = "2";
		// The result is kept per call so that concurrent calls do not share it.
		String result = "SUCCESSED";
		try {
			String serialno1 = DBKeyHelp.getSerialNo("Account_Info", "serialno", "", Sqlca);
			// The insert must run before the update. Its select looks for the ISRETURNCARD '1',
			// Status '2' row, which the update turns into '0'/'3', leaving nothing to copy.
			// Columns not given as literals or parameters, isreturncard among them, are copied
			// from the old row, so the new row becomes the active return card.
			sql1 = " Insert  into Account_Info (serialno,userid,accounttype,accountno,"
					+ "accountname,accountbelong,status,limitamount,inputtime,updatetime,belongarea,checknumber,accountno2,verifytype,isreturncard) " 
					+ " select '" + serialno1 +"'" + "as serialno,userid,accounttype,"
					+ "?" + " as accountno,accountname,?" + " as accountbelong,'"+ newstatus +"'" + "as status,limitamount,inputtime,'" + StringFunction.getTodayNow()
					+ "'" + "as updatetime,belongarea,checknumber,accountno2,verifytype,isreturncard"
					+ " from Account_Info"
					+ " where userId=? and ISRETURNCARD='1' and Status='2'";
			ps = Sqlca.getConnection().prepareStatement(sql1);
			ps.setString(1, accountNO);
			ps.setString(2, accountBelong);
			ps.setString(3, userId);
			ps.executeUpdate();
			ps.close();
			
			sql2 = " Update Account_Info set status='3',ISRETURNCARD='0' where serialno=?"+
					" and userId=? "  ;
			ps = Sqlca.getConnection().prepareStatement(sql2);
			ps.setString(1, serialNo);
			ps.setString(2, userId);
			ps.executeUpdate();
			
			Sqlca.getConnection().commit();
		} catch (SQLException e) {
			// A failure in either statement undoes both, because nothing is committed until both
			// have run.
			Sqlca.rollback();
			e.printStackTrace();
			result = "FAILD";
		} finally {
			try {
				if (ps != null)
					ps.close();
				// Sqlca is disconnected on every path, so the caller cannot reuse the Transaction
				// passed in.
				Sqlca.disConnect();
				Sqlca = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
