/*
 * Copies a pending insurance change from GUARANTY_CHANGE (ChangeType '02', Status '0') onto the
 * GUARANTY_INFO row of the same guaranty. When no pending row exists it returns "F" without
 * writing. Otherwise it updates six insurance fields under an explicit commit and returns "S".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateGuarInsurance extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String GuarantyID = DataConvert.toString((String) this.getAttribute("GuarantyID"));
		
		String sSql = "", sFlag = "F";
		
		String NewInsurNo="",NewAssureName="",NewDate1="",NewDate2="",NewSignOrg="";
		double NewInsurSum=0.0;
		sSql = " select NewInsurNo,NewAssureName,NewDate1,NewDate2,NewSignOrg,NewInsurSum " +
					" from GUARANTY_CHANGE where ChangeType='02' and Status='0' " +
					" and GuarantyID='" + GuarantyID + "'";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		// Only the first row the query yields is used, so with several pending changes the
		// database's row order picks the winner.
		if (rs.next())
		{
			NewInsurNo = DataConvert.toString(rs.getString("NewInsurNo"));
			NewAssureName = DataConvert.toString(rs.getString("NewAssureName"));
			NewDate1 = DataConvert.toString(rs.getString("NewDate1"));
			NewDate2 = DataConvert.toString(rs.getString("NewDate2"));
			NewSignOrg = DataConvert.toString(rs.getString("NewSignOrg"));
			NewInsurSum = rs.getDouble("NewInsurSum");
		}
		else
		{
			// The statement is closed before the early "F" return so the cursor is released even
			// when nothing is written.
			rs.getStatement().close();
			return sFlag;
		}
		rs.getStatement().close();
		
		// Auto-commit is saved, switched off for the update and put back after the commit, so the
		// caller's connection mode is the same on a normal return.
		boolean autoCommit = Sqlca.conn.getAutoCommit();
		Sqlca.conn.setAutoCommit(false);	
		// InsurSum is written as the quoted text of a double, e.g. 50000 becomes '50000.0'.
		sSql =	" update GUARANTY_INFO SET InsurNo='" + NewInsurNo + "'" 
		          +", AssureName='" + NewAssureName + "'"
		          + ", Date1='" + NewDate1 + "'" 
		          + ", Date2='" + NewDate2 + "'"
           		  + ", SignOrg='" + NewSignOrg + "'"  
	            + ", InsurSum='" + NewInsurSum + "'"  
	            + " where GuarantyId = '"+GuarantyID+"'";
		Sqlca.executeSQL(sSql);
		Sqlca.conn.commit();
		Sqlca.conn.setAutoCommit(autoCommit);

		
		// The GUARANTY_CHANGE row keeps Status '0' here; UpdateGuarantyContinuedStatus is the code
		// that sets it to '1'.
		return "S";

	}

}
