/*
 * Records a transfer for a guarantee company account as two Transaction_Record rows, written on a
 * connection from ConnectionUtil and committed together at the end. It finds the counterpart
 * account by AccountType, then reads OrgID and usable balance for that account and for the related
 * account. It inserts one row for the counterpart with the given direction and one for the related
 * account with direction "P". Balances in Org_Account_Info are read but not changed.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.ConnectionUtil;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 用于担保公司账户划账时的数据修改
 * 
 */
public class InsertIntoRecord1 extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//传入的参数
		String sAccountType = (String) this.getAttribute("sAccountType");  //机构账户类型
		String sRelSerialNO = (String) this.getAttribute("sRelSerialNO");  //关联账户流水号
		String sRepayMoney = (String) this.getAttribute("sRepayMoney");  //划账金额
		String sDirection = (String) this.getAttribute("sDirection");  //方向
		
		if (sAccountType == null) sAccountType = "";
		if (sRelSerialNO == null) sRelSerialNO = "";
		if (sRepayMoney == null) sRepayMoney = "";
		if (sDirection == null) sDirection = "";
		
		String sql = "";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String reSerialNO = null;//机构账户类型对应的账户流水号
		String sOrgID = "";
		String sReOrgID = "";
		double reUsableBalance = 0.0;
		double sUsableBalance = 0.0;
		
		try {
			conn = ConnectionUtil.getInstance().getP2PConnection();
			
			//获得机构账户类型对应的账户流水号
			sql = "select SerialNO from Org_Account_Info where AccountType=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, sAccountType);
			rs = ps.executeQuery();
			// With several accounts of this type the last row read wins; with none, reSerialNO
			// stays null, the next query matches nothing, and the counterpart's OrgID stays empty
			// with a balance of 0.
			while (rs.next()) {
				reSerialNO = rs.getString(1);
			}
			rs.close();
			ps.close();
			
			//机构账户类型对应的OrgID,UsableBalance
			sql = "select OrgID,UsableBalance from Org_Account_Info where SerialNO=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, reSerialNO);
			rs = ps.executeQuery();
			while (rs.next()) {
				sReOrgID = rs.getString("OrgID") == null ? "" : rs.getString("OrgID");
				// A NULL balance yields 0.0 either way, since getDouble also returns 0 for SQL
				// NULL.
				reUsableBalance = rs.getString("UsableBalance") == null ? 0.0 : rs.getDouble("UsableBalance");
			}
			rs.close();
			ps.close();
			
			//关联账户对应的OrgID,UsableBalance
			sql = "select OrgID,UsableBalance from Org_Account_Info where SerialNO=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, sRelSerialNO);
			rs = ps.executeQuery();
			while (rs.next()) {
				sOrgID = rs.getString("OrgID") == null ? "" : rs.getString("OrgID");
				sUsableBalance = rs.getString("UsableBalance") == null ? 0.0 : rs.getDouble("UsableBalance");
			}
			rs.close();
			ps.close();
			
			//插入Transaction_Record表(账户类型对应的orgID)
			sql = "insert into Transaction_Record(SERIALNO,USERID,DIRECTION,AMOUNT,HANDLCHARGE," +
			"INPUTTIME,STATUS,RELAACCOUNT,RELAACCOUNTTYPE,TRANSCHANNEL,ACTUALAMOUNT,REMARK,Balance) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
			ps = conn.prepareStatement(sql);
			ps.setString(1, DBKeyHelp.getSerialNo());
			ps.setString(2, sReOrgID);
			ps.setString(3, sDirection);
			// The amount is bound as the raw input string for both AMOUNT and ACTUALAMOUNT, so it
			// is not parsed or checked here.
			ps.setString(4, sRepayMoney);
			ps.setInt(5, 0);
			ps.setString(6, StringFunction.getTodayNow());
			ps.setString(7, "10");
			ps.setString(8, reSerialNO);
			ps.setString(9, "002");
			ps.setString(10, "1010");
			ps.setString(11, sRepayMoney);
			ps.setString(12, "担保公司账户划账");
			// Balance records the usable balance as read before this transfer, not an updated
			// figure.
			ps.setDouble(13, reUsableBalance);
			ps.executeUpdate();
			ps.close();
			
			//插入Transaction_Record表(关联账户对应OrgID)
			sql = "insert into Transaction_Record(SERIALNO,USERID,DIRECTION,AMOUNT,HANDLCHARGE," +
			"INPUTTIME,STATUS,RELAACCOUNT,RELAACCOUNTTYPE,TRANSCHANNEL,ACTUALAMOUNT,REMARK,Balance) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
			ps = conn.prepareStatement(sql);
			ps.setString(1, DBKeyHelp.getSerialNo());
			ps.setString(2, sOrgID);
			// The related account's row always uses direction "P", whatever sDirection was passed.
			ps.setString(3, "P");
			ps.setString(4, sRepayMoney);
			ps.setInt(5, 0);
			ps.setString(6, StringFunction.getTodayNow());
			ps.setString(7, "10");
			ps.setString(8, sRelSerialNO);
			ps.setString(9, "002");
			ps.setString(10, "1010");
			ps.setString(11, sRepayMoney);
			ps.setString(12, "担保公司账户划账");
			ps.setDouble(13, sUsableBalance);
			ps.executeUpdate();
			
			// This is the only commit in run and comes after both inserts; on any failure the
			// catch block rolls back before rethrowing.
			conn.commit();
			return "true";
		} catch (Exception e) {
			e.printStackTrace();
			if (conn != null) {
				conn.rollback();
			}
			throw e;
		} finally {
			if (rs != null) rs.close();
			if (ps != null) ps.close();
			if (conn != null) conn.close();
		}
	}

}
