/*
 * Links a FinacingAccNo to a SavingAccNo in Finacing_Relative. It reads six attributes, counts the
 * rows already stored for that account pair, and inserts a new link only when the count is zero.
 * Both statements are closed in finally blocks, and the run returns a status string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 理财账户与储蓄账户建立关联
 */
public class InsertFinacingRelative extends Bizlet
{
	/**
	 * Kept as a field, but each run assigns it in one of the two branches before returning it, so
	 * no value carries over between runs.
	 */
	private String message = "";
	public Object run(Transaction Sqlca) throws Exception
	{
		String finacingAccNo = (String) this.getAttribute("FinacingAccNo");
		String savingAccNo = (String) this.getAttribute("SavingAccNo");
		String accountType = (String) this.getAttribute("AccountType");
		String inputDate = (String) this.getAttribute("InputDate");
		String inputUser = (String) this.getAttribute("InputUser");
		String inputOrg = (String) this.getAttribute("InputOrg");

		// Missing attributes are bound as empty strings instead of null, both in the existence
		// check and in the insert.
		if (finacingAccNo==null) finacingAccNo="";
		if (savingAccNo==null) savingAccNo="";
		if (accountType==null) accountType="";
		if (inputDate==null) inputDate="";
		if (inputUser==null) inputUser="";
		if (inputOrg==null) inputOrg="";

		int iCount = 0;
		// Only the account pair is matched, not AccountType or Status, so a pair stored with any
		// type or status counts as existing.
		String sSql = " select count(*) as iCount from Finacing_Relative " +
				"where FinacingAccNo = ? and SavingAccNo = ? ";
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		try
		{
			ps.setString(1, finacingAccNo);
			ps.setString(2, savingAccNo);
			ResultSet rs = ps.executeQuery();
			// count(*) always yields one row, so iCount stays 0 only when no row matches the pair.
			if(rs.next())
				iCount = rs.getInt("iCount");
			rs.close();
		}finally
		{
			ps.close();
		}

		// An existing account pair returns "exist" and inserts nothing; otherwise one row with
		// Status '1' is inserted and "true" is returned.
		if(iCount > 0){
			message = "exist";
		}else{
			String sql = " insert into Finacing_Relative(FinacingAccNo,SavingAccNo,InputDate,InputUser,InputOrg,Status,AccountType) " +
					" values(?,?,?,?,?,'1',?) ";
			PreparedStatement psInsert = Sqlca.getConnection().prepareStatement(sql);
			try
			{
				psInsert.setString(1, finacingAccNo);
				psInsert.setString(2, savingAccNo);
				psInsert.setString(3, inputDate);
				psInsert.setString(4, inputUser);
				psInsert.setString(5, inputOrg);
				psInsert.setString(6, accountType);
				psInsert.executeUpdate();
			}finally
			{
				psInsert.close();
			}
			message = "true";
		}
		return message;
	}
}
