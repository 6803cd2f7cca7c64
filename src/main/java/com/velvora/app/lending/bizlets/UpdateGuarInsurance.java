/*
 * Applies a pending insurance change to a guaranty by copying the new insurance number, insurer
 * name, start and end dates, signing organisation and amount from GUARANTY_CHANGE into
 * GUARANTY_INFO. It returns "F" when no pending change row exists and "S" after the update has
 * been committed.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateGuarInsurance extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sGuarantyID = DataConvert.toString((String)this.getAttribute("GuarantyID"));//担保合同号
		
		String sSql = "";
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		String sReturn = "F";
		String sInsurNo = "";//保险合同号
		String sAssureName = "";//保险公司名称
		String sDate1 = "";//保险起期
		String sDate2 = "";//保险止期
		String sSignOrg = "";//投保机构
		double dInsurSum = 0;//保险金额
		
		// Only changes with ChangeType '02' and Status '0' are read, and if several match, only
		// the first row returned is used.
		sSql = " select NewInsurNo,NewAssureName,NewDate1,NewDate2,NewSignOrg,NewInsurSum  from GUARANTY_CHANGE" +
				" where ChangeType='02' and Status='0'  and GuarantyID=?";
		ps = Sqlca.getConnection().prepareStatement(sSql);
		ps.setString(1, sGuarantyID);
		rs = ps.executeQuery();
		if(rs.next()){
			sInsurNo = DataConvert.toString(rs.getString("NewInsurNo"));
			sAssureName = DataConvert.toString(rs.getString("NewAssureName"));
			sDate1 = DataConvert.toString(rs.getString("NewDate1"));
			sDate2 = DataConvert.toString(rs.getString("NewDate2"));
			sSignOrg = DataConvert.toString(rs.getString("NewSignOrg"));
			dInsurSum = rs.getDouble("NewInsurSum");
		}else{
			// Closing the statement also closes its result set, which must happen on this
			// early-return path too.
			rs.getStatement().close();//关闭rs
			return sReturn;
		}
		rs.getStatement().close();//关闭rs
		
		// The caller's auto-commit setting is saved here and restored after the commit, so the
		// update is committed explicitly without changing the connection's mode for later work.
		boolean autoCommit = Sqlca.getConnection().getAutoCommit();
		Sqlca.getConnection().setAutoCommit(false);
			
		sSql =  " update GUARANTY_INFO SET InsurNo=?, AssureName=?, Date1=?, Date2=?," +
				" SignOrg=?, InsurSum=? where GuarantyId = ?";
		ps = Sqlca.getConnection().prepareStatement(sSql);
		ps.setString(1, sInsurNo);
		ps.setString(2, sAssureName);
		ps.setString(3, sDate1);
		ps.setString(4, sDate2);
		ps.setString(5, sSignOrg);
		// A NULL NewInsurSum comes back from getDouble as 0 and is stored as 0.
		ps.setDouble(6, dInsurSum);
		ps.setString(7, sGuarantyID);
		ps.executeUpdate();
		ps.close();
		// The commit happens before auto-commit is restored, so the update is committed even if
		// the caller had auto-commit off.
		Sqlca.commit();
		Sqlca.getConnection().setAutoCommit(autoCommit);
		
		sReturn = "S";
		
		return sReturn;
	}

}
