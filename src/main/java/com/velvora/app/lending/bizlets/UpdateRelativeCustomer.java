/*
 * Renames a customer across the lending tables. It reads the CustomerID, CustomerName and
 * MFCustomerID attributes and writes the name and MFCustomerID to CUSTOMER_INFO. It then copies
 * the name into seven more tables, matching the customer id as CustomerID, as ApplicantID in
 * BUSINESS_APPLICANT and as RELATIVEID in CUSTOMER_RELATIVE. Each statement runs through runUpdate
 * on the Transaction's connection, and the shown code issues no commit. An exception from any
 * statement stops the remaining updates; otherwise "1" is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

/**
 * 更新客户信息，并同步更新各业务表中的客户名称
 *
 */
public class UpdateRelativeCustomer extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sCustomerID = (String) this.getAttribute("CustomerID");
		String sCustomerName = (String) this.getAttribute("CustomerName");
		String sMFCustomerID = (String)this.getAttribute("MFCustomerID");
		// Null attributes become "", so every statement still binds a string value instead of
		// null.
		if (sCustomerID == null) {
			sCustomerID = "";
		}
		if (sCustomerName == null) {
			sCustomerName = "";
		}
		if (sMFCustomerID == null) {
			sMFCustomerID = "";
		}
		String sSql = "";
		System.out.println(sCustomerName);
		sSql = " update CUSTOMER_INFO set "+
			   " MFCustomerID = ?," +
			   " CustomerName = ? " +
			   " where CustomerID = ? ";
		runUpdate(Sqlca, sSql, sMFCustomerID, sCustomerName, sCustomerID);
		sSql = " update BUSINESS_PUTOUT set "+
		   " CustomerName = ? " +
		  " where CustomerID = ? ";
		runUpdate(Sqlca, sSql, sCustomerName, sCustomerID);
		
		sSql = " update BUSINESS_CONTRACT set "+
		   " CustomerName = ? " +
		  " where CustomerID = ? ";
		runUpdate(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql = " update LOAN_BALANCE set "+
		   " CustomerName = ? " +
		  " where CustomerID = ? ";
		runUpdate(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql = " update BUSINESS_APPLICANT set "+
		   " ApplicantName = ? " +
		  " where ApplicantID = ? ";
		runUpdate(Sqlca, sSql, sCustomerName, sCustomerID);
	    sSql = " update BUSINESS_APPLY set "+
		   " CustomerName = ? " +
		  " where CustomerID = ? ";
		runUpdate(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql = " update business_duebill_tmp set "+
		   " CustomerName = ? " +
		  " where CustomerID = ? ";
		runUpdate(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql = " update CUSTOMER_RELATIVE set "+
		   " CustomerName = ? " +
		  " where RELATIVEID = ? ";
		runUpdate(Sqlca, sSql, sCustomerName, sCustomerID);
		return "1";
	}

	/**
	 * Binds each vararg as a string parameter in order (args[0] to placeholder 1), runs the
	 * statement and returns the affected row count. The finally block closes the statement even
	 * when executeUpdate throws; run ignores the counts.
	 */
	private static int runUpdate(Transaction Sqlca, String sSql, String... args) throws Exception {
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		try {
			for (int i = 0; i < args.length; i++) {
				pstmt.setString(i + 1, args[i]);
			}
			return pstmt.executeUpdate();
		} finally {
			pstmt.close();
		}
	}

}
