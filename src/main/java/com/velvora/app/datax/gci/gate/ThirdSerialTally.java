/*
 * Posts third_deduct rows for one channel into loan accounting, one transaction per row. Each
 * row's deduct mode is looked up in FiancleKFTDec_Info, and the row is dispatched to UMSplitTools
 * with "Fee", "All" or "DCAll". The new posted total and accflag '1' are then written back. A
 * failing row is rolled back and skipped, so later rows still post.
 */
package com.velvora.app.datax.gci.gate;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.UMSplitTools;
import com.velvora.app.datax.gci.util.DBAction;
import com.velvora.are.sql.DBFunction;
import com.velvora.impl.szpab.esb.OCIConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ThirdSerialTally {
	/**
	 * DeductChanel filters third_deduct rows and UserID is passed to UMSplitTools. SQL errors from
	 * the initial query propagate, and the method returns null in every other case.
	 */
	public String thirdTally(Connection sqlConn, String DeductChanel,
			String UserID) throws SQLException, Exception {

		String putoutNo = "";
		String sTempSql = "";
		String DeductMode = "";
		String DeductFlag = "";
		double acctotalamt = 0;
		String partnername = "";
		String orgid = "";
		String businessdate = "";
		String sterm = "";
		String serialno = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		// tallyamount is the part not yet posted: for example, 500 deducted with 200 posted gives
		// 300. Rows with deductflag '5' are selected whatever their remainder.
		sTempSql = "select td.serialno,td.partnername,td.orgid,(td.deducttotalamt-td.acctotalamt) as tallyamount,td.businessdate,td.putoutno,td.sterm,td.acctotalamt,td.deductflag "
				+ "from third_deduct td "
				+ "where ((td.deductflag='1' and td.deducttotalamt-td.acctotalamt>0) or (td.deductflag='5')) and td.deduct_channel=? ";
		ps = sqlConn.prepareStatement(sTempSql);
		ps.setString(1, DeductChanel);
		rs = ps.executeQuery();
		// ESB flag and system config are loaded once, before the loop, on the same connection.
		OCIConfig.initEsbFlag(sqlConn);
		SystemConfig.loadSystemConfig(true, sqlConn);
		
		while (rs.next()) {
			// Auto-commit is off per row so each row's updates commit or roll back together.
			sqlConn.setAutoCommit(false);
			System.out.println("要进行记账的记账流水为:"
					+ rs.getString("serialno"));
			putoutNo = rs.getString("putoutno");
			DeductFlag = rs.getString("deductflag");
			acctotalamt = rs.getDouble("tallyamount");
			partnername=rs.getString("partnername");
			orgid=rs.getString("orgid");
			businessdate=rs.getString("businessdate");
			sterm=rs.getString("sterm");
			serialno=rs.getString("serialno");
			try {
				
				// For flag '5' rows the fine flags are cleared first, and this update is committed
				// even when the zero-amount check below skips posting.
				if("5".equals(DeductFlag)){
					String uploadSqlLb="update loan_balance set CORPFINEFLAG  = '0',INTEFINEFLAG = '0' where putoutno = ?";
					PreparedStatement psLb = sqlConn.prepareStatement(uploadSqlLb);
					psLb.setString(1, putoutNo);
					psLb.executeUpdate();
					psLb.close();
				}
				
				//deductflag=5且记账金额为0时无需记账，跳过
				if("5".equals(DeductFlag)&&acctotalamt==0) { sqlConn.commit(); continue; }
				
				// The reset keeps one row's mode from carrying into the next, so a row with no
				// config reaches the throwing else branch.
				DeductMode = "";
				// orgid is matched with LIKE %orgid%, and only the first matching row is used.
				String Sql = "select DEDUCTMODE  from FiancleKFTDec_Info where lineid=? and  orgid  like   ?";
				PreparedStatement ps1 = sqlConn.prepareStatement(Sql);
				ps1.setString(1, partnername);
				ps1.setString(2, "%" + orgid + "%");
				ResultSet rs2 = ps1.executeQuery();
				
				if (rs2.next()) {
					DeductMode = rs2.getString("DEDUCTMODE");
	
				}
				if (rs2 != null) {
					rs2.close();
				}
				if (ps1 != null) {
					ps1.close();
				}
				
				UMSplitTools umSplitTools = new UMSplitTools();
				if ("4".equals(DeductMode)) {
					// In mode 4, only this partnername posts against the row's own sterm via
					// appointStermRepay; all other partners split the amount as "Fee".
					if("RL20151210000001".equals(partnername)){
					umSplitTools.appointStermRepay(UserID, putoutNo,businessdate,
							"Fee", acctotalamt, "0",sterm,sqlConn,serialno);
					}else{
					umSplitTools.SplitMentSum(UserID, putoutNo,businessdate,
							"Fee", acctotalamt, "0", sqlConn,serialno);
					}

				} else if ("6".equals(DeductMode)) {
					umSplitTools.SplitMentSum(UserID, putoutNo,businessdate,
							"All", acctotalamt, "0", sqlConn,serialno);

				}else if ("8".equals(DeductMode)) {
					umSplitTools.SplitMentSum(UserID, putoutNo,businessdate,
							"DCAll", acctotalamt, "0", sqlConn,serialno);

				}else{
					// The row is rolled back by the catch and its accflag is left as is, so a flag
					// '5' row or a flag '1' row with a remainder is selected again on the next
					// run.
					throw new Exception("未配置有效的代扣模式:" + DeductMode);
				}
				// 累计该笔流水的已记账金额并置记账标志
				 String sqlUpdate="update third_deduct set acctotalamt=?,accflag='1' where serialno=?";
				 PreparedStatement psUpdate = sqlConn.prepareStatement(sqlUpdate);
				 // The new total is tallyamount plus the old acctotalamt: 300 + 200 = 500, which
				 // equals deducttotalamt, so a flag '1' row no longer qualifies.
				 psUpdate.setString(1, DBFunction.add(rs.getString("tallyamount"),rs.getString("acctotalamt")));
				 psUpdate.setString(2, serialno);
				 psUpdate.executeUpdate();
				 psUpdate.close();
				sqlConn.commit();

			} catch (Exception ex) {
				// The rollback discards this row's loan_balance update and whatever the split call
				// wrote on this connection; only the serial number is printed.
				sqlConn.rollback();
				System.out.println("记账异常,流水号" + serialno);
			}
		}
		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
		return null;
	}

}
