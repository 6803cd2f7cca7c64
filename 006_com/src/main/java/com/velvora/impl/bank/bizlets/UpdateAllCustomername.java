/*
 * Copies a customer's new name into each table that stores it. run reads CustomerID and
 * CustomerName and issues one parameterised UPDATE per table through the shared update helper,
 * binding the name first and the id second. The 25 statements run in the listed order on the
 * caller's Transaction connection, and an exception from any of them stops the rest. The method
 * itself neither commits nor rolls back.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

public class UpdateAllCustomername extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String sCustomerID = (String) this.getAttribute("CustomerID");
		String sCustomerName = (String) this.getAttribute("CustomerName");

		String sSql = "";
		// Most tables hold the name in customername, keyed by customerid; the trailing spaces
		// inside the SQL text have no effect on the statement.
		sSql =  "update APPLY_ADD           set customername=? where customerid=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql =  "update BUSINESS_APPLY      set customername=? where customerid=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql =  "update BUSINESS_APPROVE    set customername=? where customerid=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql =  "update BUSINESS_CONTRACT   set customername=? where customerid=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql =  "update BUSINESS_DUEBILL    set customername=? where customerid=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql =  "update BUSINESS_PUTOUT     set customername=? where customerid=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql =  "update BUSINESS_WASTEBOOK  set customername=? where customerid=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql =  "update CL_INFO             set customername=? where customerid=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql =  "update CL_INFO_HIS         set customername=? where customerid=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql =  "update CL_INFO_LOG         set customername=? where customerid=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		// CUSTOMER_CORE matches the same id against CoreCustomerID instead of customerid.
		sSql =  "update CUSTOMER_CORE       set customername=? where CoreCustomerID=?"   ;update(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql =  "update CUSTOMER_INFO       set customername=? where customerid=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql =  "update CUSTOMER_RELATIVE   set customername=? where customerid=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql =  "update CUSTOMER_SPECIAL    set customername=? where customerid=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql =  "update EXAMPLE_INFO        set customername=? where customerid=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql =  "update GROUP_CHANGE        set customername=? where customerid=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql =  "update INFO_ERROR_REPORT   set customername=? where customerid=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql =  "update T_CREDIT_AGREEMENT  set customername=? where customerid=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql =  "update T_FACT_LOAN         set customername=? where customerid=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql =  "update T_FACT_LOAN_D       set customername=? where customerid=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql =  "update T_FACT_LOAN_M       set customername=? where customerid=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql =  "update WLS_RECORD          set customername=? where customerid=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		// The last three statements write the name into differently named columns (ApplicantName,
		// FullName, GuarantorName) and match the id against ApplicantID, customerid and
		// GuarantorID, so the customer is renamed also where it appears as applicant or guarantor.
		sSql = "update BUSINESS_APPLICANT          set ApplicantName=? where ApplicantID=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql = "update IND_INFO          set FullName=? where customerid=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		sSql = "update GUARANTY_CONTRACT          set GuarantorName=? where GuarantorID=?    ";update(Sqlca, sSql, sCustomerName, sCustomerID);
		// Returned as the result string; no commit happens in this method.
		return "Commit";
	}

	/**
	 * Runs one UPDATE with parameter 1 set to the name and parameter 2 to the id, so every SQL
	 * passed in must place its two placeholders in that order. The statement is closed in finally
	 * even when executeUpdate throws, and the exception then propagates to run.
	 */
	private static void update(Transaction Sqlca, String sSql, String sName, String sID) throws Exception
	{
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try
		{
			ps.setString(1, sName);
			ps.setString(2, sID);
			ps.executeUpdate();
		}
		finally
		{
			ps.close();
		}
	}
	
	
}
