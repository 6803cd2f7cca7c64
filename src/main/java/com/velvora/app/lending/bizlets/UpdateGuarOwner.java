/*
 * Saves the owner details of a guaranty. It counts the GUARANTY_OWNER rows for the guaranty ID,
 * inserts a new row with a generated serial number when the count is zero, and otherwise updates
 * every row for that ID. Both paths record the user, the user's org and the business date read
 * from PLOAN_SETUP. The write runs with auto-commit off, is committed, and then the earlier
 * auto-commit setting is put back. It returns "S", and any failure comes out as an exception.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.util.DataConvert;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

public class UpdateGuarOwner extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 获取参数:担保物编号
		String sGuarantyID = DataConvert.toString((String) this.getAttribute("GuarantyID"));
		// 获取参数:担保物所有人姓名
		String sOwnerName = DataConvert.toString((String) this.getAttribute("OwnerName"));
		// 获取参数:担保物所有人类型
		String sOwnerType = DataConvert.toString((String) this.getAttribute("OwnerType"));
		// 获取参数:担保物所有人证件类型
		String sCertType = DataConvert.toString((String) this.getAttribute("CertType"));
		// 获取参数:担保物所有人证件号码
		String sCertID = DataConvert.toString((String) this.getAttribute("CertID"));
		// 获取参数:登录用户编号
		String sUserID = DataConvert.toString((String) this.getAttribute("UserID"));
		
		String sReturn = "F";
		// The user's belonging org is loaded as an ASOrg, and its ID is written as InputOrg.
		ASUser User = ASUser.getUser(sUserID, Sqlca);
		ASOrg Org = new ASOrg(User.getBelongOrg().getOrgID(),Sqlca);
		// The input date is the system's current deduction date from PLOAN_SETUP, not the clock
		// date.
		String sBusinessDate = Sqlca.getString(" select CurDeductDate from PLOAN_SETUP ");
		
		String sSql = "";
		sSql = " select Count(*) from GUARANTY_OWNER where GuarantyID=?";
		String[] aParams = {sGuarantyID};
		// The caller's auto-commit setting is saved so it can be restored after the commit below.
		boolean autoCommit = Sqlca.getConnection().getAutoCommit();
		Sqlca.getConnection().setAutoCommit(false);
		String sCount = null;
		try (PreparedStatement ps = prepare(Sqlca, sSql, aParams); ResultSet rs = ps.executeQuery()) {
			if (rs.next()) sCount = rs.getString(1);
		}
		// A zero count takes the insert path. Any other count updates every row with this
		// GuarantyID together.
		if (DataConvert.toInt(sCount) == 0) {
			String sSerialNo = DBKeyHelp.getSerialNo("GUARANTY_OWNER", "SerialNo", Sqlca);
			sSql = " insert into GUARANTY_OWNER ( SerialNo,GuarantyID,OwnerName,OwnerType,CertType,CertID,"
			 +	"InputUser,InputOrg,InputDate) "
			 +	" VALUES( ?,?,?,?,?,?,?,?,?)";
			aParams = new String[] {sSerialNo, sGuarantyID, sOwnerName, sOwnerType, sCertType,
					sCertID, sUserID, Org.getOrgID(), sBusinessDate};
		}else{
			sSql = " update GUARANTY_OWNER set OwnerName = ?,OwnerType=?,"
			 +	"CertType = ?,CertID=?, InputUser=?,InputOrg=?,"
			 + "InputDate=?"
			 + " where GuarantyID=?";
			aParams = new String[] {sOwnerName, sOwnerType, sCertType, sCertID, sUserID,
					Org.getOrgID(), sBusinessDate, sGuarantyID};
		}
		try (PreparedStatement ps = prepare(Sqlca, sSql, aParams)) {
			ps.executeUpdate();
		}
		Sqlca.commit();
		Sqlca.getConnection().setAutoCommit(autoCommit);
		sReturn = "S";
		return sReturn;
	}

	/**
	 * Binds each array entry by position, with element 0 going to placeholder 1, so the array
	 * order must follow the ? order in the SQL. The caller closes the returned statement.
	 */
	private static PreparedStatement prepare(Transaction Sqlca, String sSql, String[] aParams) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		for (int i = 0; i < aParams.length; i++) {
			ps.setString(i + 1, aParams[i]);
		}
		return ps;
	}
}
