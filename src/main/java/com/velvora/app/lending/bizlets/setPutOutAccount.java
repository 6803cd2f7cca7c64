/*
 * Records one transfer entry for a disbursement inside the caller's transaction. It reads the
 * request attributes and finds the operating org of the BUSINESS_PUTOUT row. It then gets the out
 * and in account numbers for that org from OrgInfoConfig, replaces any PUTOUT_ACCOUNT row with the
 * same relative serial number and account type, and returns "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class setPutOutAccount extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {		
		String sRelativeSerialNo = (String)this.getAttribute("RelativeSerialNo");
		String sCurrency = (String)this.getAttribute("Currency");
		String sSum = (String)this.getAttribute("Sum");
		String sAccountType = (String)this.getAttribute("AccountType");
		String sUserID=(String)this.getAttribute("UserID");
		
		if(sRelativeSerialNo == null)sRelativeSerialNo = "";
		// Defaults: account type 10 and user OPS.
		if(sAccountType == null)sAccountType = "10";
		if(sUserID==null) sUserID = "OPS";
		// A null sum, or one whose absolute value is below 0.00001, is rejected, so "0.000001"
		// fails as zero.
		if(sSum==null||Math.abs(DataConvert.toDouble(sSum))<0.00001)
		throw new Exception("转账金额不能为空或零！");
		
		// Supplies the UserID and OrgID written as the input user and input org.
		ASUser user = new ASUser(sUserID, Sqlca);
		//获取出账机构
		String sOrgID = null;
		PreparedStatement ps = Sqlca.conn.prepareStatement(" select OperateOrgID from BUSINESS_PUTOUT where SerialNo = ?");
		try {
			ps.setString(1, sRelativeSerialNo);
			ResultSet rs = ps.executeQuery();
			// sOrgID stays null when no putout row matches, and that null is passed to both
			// account lookups.
			if(rs.next()) sOrgID = rs.getString(1);
			rs.close();
		} finally {
			ps.close();
		}
		String sSPDBBankNo = OrgInfoConfig.getCreditAccNo(sOrgID, "4080501", sCurrency, "60");
		String sClientNo = OrgInfoConfig.getAllDCAccNo(sOrgID, "4070201", sCurrency, "70");
		String sReturn = "true";
		//记录转账信息，先删除同类型的旧记录
		ps = Sqlca.conn.prepareStatement("delete from PUTOUT_ACCOUNT where RelativeSerialNo = ? and AccountType = ? ");
		try {
			ps.setString(1, sRelativeSerialNo);
			ps.setString(2, sAccountType);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		String sSerialNo = DBFunction.getSerialNo("PUTOUT_ACCOUNT", "SerialNo",Sqlca);
		// Both flags are set to '1', the sum is stored as the given string, the out account comes
		// from the credit lookup and the in account from the DC lookup, and today's date is used
		// as both UpdateDate and InputDate.
		ps = Sqlca.conn.prepareStatement("insert into PUTOUT_ACCOUNT (RelativeSerialNo,AccountOutFlag,AccountInFlag,Sum,SerialNo,AccountOutBank,AccountInBank,"+
				"UpdateDate,Currency,InputUserID,AccountOutNo,AccountInNo,InputDate,AccountType,AccountOutName,AccountInName,InputOrgID)"+
				" values (?,'1','1',?,?,'示例公司','示例公司',?,?,?,?,?,?,?,'示例机构账户','示例机构账户',?)");
		try {
			ps.setString(1, sRelativeSerialNo);
			ps.setString(2, sSum);
			ps.setString(3, sSerialNo);
			ps.setString(4, StringFunction.getToday());
			ps.setString(5, sCurrency);
			ps.setString(6, user.UserID);
			ps.setString(7, sSPDBBankNo);
			ps.setString(8, sClientNo);
			ps.setString(9, StringFunction.getToday());
			ps.setString(10, sAccountType);
			ps.setString(11, user.OrgID);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
				
		return sReturn; 
		
	}
}
