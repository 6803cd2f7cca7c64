/*
 * Records an organisation account top-up (type 1015) or withdrawal (type 1025) in
 * Transaction_Record over a separate connection from ConnectionUtil, not the Transaction passed
 * in. run first stops with "nocard" for an active account that has no bank set. It then reads the
 * account's OrgID and the per-transaction limits stored in Code_Library for that bank. Any amount
 * above the limit is split into several records through insertTiTransRecord.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.ConnectionUtil;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.p2p.interfac.GenSerialNo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

/**
 * 用于机构账户充值、提现业务交易记录表的插入/修改
 * 
 */
public class InsertIntoRecord extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//传入的参数
		String sRelSerialNO = (String) this.getAttribute("sRelSerialNO");  //关联账户流水号
		String sRepayMoney = (String) this.getAttribute("sRepayMoney");  //充值或提现金额
		String sDirection = (String) this.getAttribute("sDirection");  //方向
		String sTransType = (String) this.getAttribute("sTransType");  //交易类型
		
		if (sRelSerialNO == null) sRelSerialNO = "";
		if (sRepayMoney == null) sRepayMoney = "";
		if (sDirection == null) sDirection = "";
		if (sTransType == null) sTransType = "";
		
		String sql = "";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sOrgID = "";
		double sAttribute7 = 0.0;
		double sAttribute3 = 0.0;
		int num = 0;
		
		try {
			conn = ConnectionUtil.getInstance().getP2PConnection();
			//判断是否绑定银行卡
			sql = "select ACCOUNTBELONG from Org_Account_Info where SerialNO=? and Status='1'";
			ps = conn.prepareStatement(sql);
			ps.setString(1, sRelSerialNO);
			rs = ps.executeQuery();
			// "nocard" is returned only when an active row exists with a null ACCOUNTBELONG; with
			// no active row the method carries on, the limit query below finds nothing, and both
			// limits stay 0.
			if (rs.next()) {
				if (rs.getString("ACCOUNTBELONG") == null) {
					return "nocard";
				}
			}
			rs.close();
			ps.close();
			
			//获得OrgID
			sql = "select OrgID from Org_Account_Info where SerialNO=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, sRelSerialNO);
			rs = ps.executeQuery();
			// If several rows match, the last one read supplies OrgID; with none, it stays empty.
			while (rs.next()) {
				sOrgID = rs.getString("OrgID") == null ? "" : rs.getString("OrgID");
			}
			rs.close();
			ps.close();
			
			//获得Attribute7(充值限额),Attribute3(提现限额)
			sql = "select Attribute7,Attribute3 from Code_Library where CodeNO='BankNo' and ItemNO=" +
				"(select ACCOUNTBELONG from Org_Account_Info where SerialNO=? and Status='1')";
			ps = conn.prepareStatement(sql);
			ps.setString(1, sRelSerialNO);
			rs = ps.executeQuery();
			while (rs.next()) {
				// A null limit becomes 0.0, which the branches below turn into a thrown exception.
				sAttribute7 = rs.getString("Attribute7") == null ? 0.0 : Double.parseDouble(rs.getString("Attribute7"));
				sAttribute3 = rs.getString("Attribute3") == null ? 0.0 : Double.parseDouble(rs.getString("Attribute3"));
			}
			rs.close();
			ps.close();
				
			//插入Transaction_Record(充值/提现)，超过限额时按限额拆分为多笔
			if (sTransType.equals("1015")) {
				if (sAttribute7 == 0.0) {
					throw new Exception();
				}
				//计算次数
				num = (int)Math.ceil(Double.parseDouble(sRepayMoney) / sAttribute7);
				// Example with a limit of 1000: an amount of 2500 gives num = ceil(2.5) = 3, so
				// the loop writes two records of 1000 and the last one holds 2500 % 1000 = 500; an
				// amount of 800 gives num = 1 and a single record of 800.
				if (num <= 1) {
					insertTiTransRecord(conn, sOrgID, sDirection, Double.parseDouble(sRepayMoney),
							sTransType, sRelSerialNO, "机构账户充值");
					return "true";
				} else {
					for (int i = 1; i < num; i++) {
						insertTiTransRecord(conn, sOrgID, sDirection, sAttribute7,
								sTransType, sRelSerialNO, "机构账户充值");
					}
					//最后一笔为余额，整除时为一个整额
					double sLastMoney = Double.parseDouble(sRepayMoney) % sAttribute7;
					// When the amount divides evenly the remainder is 0, so the last record takes
					// a full limit instead; 2000 with limit 1000 gives two records of 1000.
					if (sLastMoney == 0.0) sLastMoney = sAttribute7;
					insertTiTransRecord(conn, sOrgID, sDirection, 
							sLastMoney, sTransType, sRelSerialNO, "机构账户充值");
					return "true";
				}
			} else if (sTransType.equals("1025")) {
				if (sAttribute3 == 0.0) {
					throw new Exception();
				}
				//计算次数
				num = (int)Math.ceil(Double.parseDouble(sRepayMoney) / sAttribute3);
				if (num <= 1) {
					insertTiTransRecord(conn, sOrgID, sDirection, Double.parseDouble(sRepayMoney),
							sTransType, sRelSerialNO, "机构账户提现");
					return "true";
				} else {
					for (int i = 1; i < num; i++) {
						insertTiTransRecord(conn, sOrgID, sDirection, sAttribute3,
								sTransType, sRelSerialNO, "机构账户提现");
					}
					//最后一笔为余额，整除时为一个整额
					double sLastMoney = Double.parseDouble(sRepayMoney) % sAttribute3;
					if (sLastMoney == 0.0) sLastMoney = sAttribute3;
					insertTiTransRecord(conn, sOrgID, sDirection, sLastMoney, 
							sTransType, sRelSerialNO, "机构账户提现");
				}
			}
			// Any other transaction type writes nothing and still returns "true"; the withdrawal
			// split path also ends here.
			return "true";
		} catch (Exception e) {
			e.printStackTrace();
			if (conn != null) {
				conn.rollback();
			}
			throw e;
		} finally {
			// Closing a ResultSet or statement that is already closed has no effect under JDBC, so
			// these repeat the explicit closes above without harm; the connection is closed on
			// every path.
			if (rs != null) rs.close();
			if (ps != null) ps.close();
			if (conn != null) conn.close();
		}
	}
	
	/**
	 * 插入Transaction_Record表
	 * @param conn,sOrgID,sDirection,sMoney,sTransType,sRelSerialNO,sRemar
	 * @throws Exception 
	 */
	public void insertTiTransRecord(
			Connection conn, String sOrgID, String sDirection, double sMoney,
			String sTransType, String sRelSerialNO, String sRemar) throws Exception {
		// Each call commits its own insert, so when an amount is split, every earlier record is
		// already committed if a later one fails; the rollback in run then reaches only
		// uncommitted work.
		String sql = "insert into Transaction_Record(SERIALNO,USERID,DIRECTION,AMOUNT,HANDLCHARGE,TRANSTYPE," +
		"INPUTTIME,STATUS,RELAACCOUNT,RELAACCOUNTTYPE,TRANSCHANNEL,TRANSDATE,TRANSTIME,REMARK)" +
		" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			String sTRSerialNo = GenSerialNo.getSerialNoByCon("", "Transaction_Record", "SerialNo", "yyyyMMdd", "00000000", new Date(), conn);
			ps = conn.prepareStatement(sql);
			ps.setString(1, sTRSerialNo);
			ps.setString(2, sOrgID);
			ps.setString(3, sDirection);
			ps.setDouble(4, sMoney);
			ps.setInt(5, 0);
			ps.setString(6, sTransType);
			ps.setString(7, StringFunction.getTodayNow());
			// STATUS, RELAACCOUNTTYPE and TRANSCHANNEL get fixed codes and HANDLCHARGE is always
			// 0; only the amount, direction, type, account and remark vary between calls.
			ps.setString(8, "01");
			ps.setString(9, sRelSerialNO);
			ps.setString(10, "002");
			ps.setString(11, "1010");
			ps.setString(12, StringFunction.getToday());
			ps.setString(13, StringFunction.getNow());
			ps.setString(14, sRemar);
			ps.execute();
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
			throw e;
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
	}
	
	/**
	 * 分别对应账户余额减少、冻结金额增加
	 * @param conn,sRelSerialNO,sRepayMoney
	 * @throws Exception 
	 */
	public void changeMoney(Connection conn, String sRelSerialNO, double sRepayMoney) throws Exception {
		// The usable-balance decrease is committed before the frozen-balance increase runs. If the
		// second update fails, the first stays applied and the rollback touches nothing already
		// committed.
		String sql1 = "update Org_Account_Info set USABLEBALANCE=USABLEBALANCE-? where SerialNO=?";
		String sql2 = "update Org_Account_Info set FROZENBALANCE=FROZENBALANCE+? where SerialNO=?";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql1);
			ps.setDouble(1, sRepayMoney);
			ps.setString(2, sRelSerialNO);
			ps.executeUpdate();
			ps.close();
			conn.commit();
			
			ps = conn.prepareStatement(sql2);
			ps.setDouble(1, sRepayMoney);
			ps.setString(2, sRelSerialNO);
			ps.executeUpdate();
			ps.close();
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
			throw e;
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
	}

}
