/*
 * Posts TL deduction rows to loan accounts with one transaction per row and mails an HTML table of
 * the rows that failed. Each selected row gets its deduct mode looked up by partner and org. Its
 * amount is then split through UMSplitTools, and the row is marked accflag '1'. A failing row is
 * rolled back and then committed with accflag '2', so one bad row does not stop the rest.
 */
package com.velvora.app.datax.gci.gate;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.UMSplitTools;
import com.velvora.app.datax.gci.util.DBAction;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.OCIConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class TLSerialTally {
	/**
	 * Returns null whenever it finishes; per-row failures show up only in the mail and in accflag
	 * '2'.
	 */
	public String TLTally(Connection conn, String mailToList)
			throws SQLException, Exception {

		String head = "<html xmlns=\"http://www.w3.org/1999/xhtml\">"
				+ "<body>"
				+ "<table width=\"1120\" border=\"1\">"
				+ "<tr>"
				+ "<td width=\"140\">借据号</td>"
				+ "<td width=\"140\">客户姓名</td>"
				+ "<td width=\"140\">期次</td>"
				+ "<td width=\"560\">记账失败原因</td>" + "</tr>";
		String end = "</table></body></html>";
		StringBuffer contentInfo = new StringBuffer();
		String tempno = "";
		PreparedStatement psSel = null;

		PreparedStatement stmtin = null;
		ResultSet resSet = null;
		String deductMode = "";

		// tallyamount is the part not yet posted: deducttotalamt 100 and acctotalamt 30 give 70.
		// Rows with flag '5' are taken whatever their remaining amount.
		String sql1 = "select td.serialno,td.partnername,td.orgid,(td.deducttotalamt-td.acctotalamt) as tallyamount,"
				+ "td.businessdate,td.putoutno,td.sterm,td.acctotalamt,td.deductflag,td.bankaccountname"
				+ " from third_deduct td where ((td.deductflag='1' and td.deducttotalamt-td.acctotalamt>0)"
				+ " or (td.deductflag='5')) and td.deduct_channel=? ";

		DBAction objEsb = new DBAction();
		psSel = conn.prepareStatement(sql1);
		psSel.setString(1, "TL");
		ResultSet rsTally = psSel.executeQuery();
		OCIConfig.initEsbFlag(conn);
		SystemConfig.loadSystemConfig(true, conn);
		while (rsTally.next()) {
			// 开始事务
			String sql = "";
			// Auto-commit is switched off for each row so that all of that row's writes commit or
			// roll back together.
			conn.setAutoCommit(false);
			System.out.println("要进行记账的记账流水为:"
					+ rsTally.getString("serialno"));
			try {
				// This fine-flag reset is part of the row's transaction, so the rollback undoes it
				// if the posting later fails.
				if ("5".equals(rsTally.getString("deductflag"))) {// 执行代扣金额划转时候修改该罚息已划扣状态,由批扣成为已划扣状态
					sql = "update loan_balance set CORPFINEFLAG  = '0',INTEFINEFLAG = '0' where putoutno = ?";
					executeUpdate(conn, sql, rsTally.getString("putoutno"));
				}
				// A flag '5' row with nothing left to post commits only the flag reset and skips
				// the mode lookup and the split.
				if ("5".equals(rsTally.getString("deductflag"))
						&& rsTally.getDouble("tallyamount") == 0) {
					conn.commit();
					continue;
				}

				String modetem = "select DEDUCTMODE  from FiancleKFTDec_Info where lineid=? "
						+ " and  orgid  like   ?";

				deductMode = "";
				stmtin = conn.prepareStatement(modetem);
				stmtin.setString(1, rsTally.getString("partnername"));
				// The row's orgid is matched as a substring, and only the first result is read.
				// With no match, deductMode stays empty and the row fails in the final else
				// branch.
				stmtin.setString(2, "%" + rsTally.getString("orgid") + "%");
				resSet = stmtin.executeQuery();
				if (resSet.next()) {
					deductMode = resSet.getString("DEDUCTMODE");
				}
				if (resSet != null)
					resSet.close();
				if (stmtin != null)
					stmtin.close();

				UMSplitTools usp = new UMSplitTools();

				// Mode '4' splits as "Fee", '6' as "All" and '8' as "DCAll". Any other mode throws,
				// so the row is rolled back and marked failed.
				if ("4".equals(deductMode)) {
					String account = "RL20151210000001";
					// Only this partner in mode '4' is repaid against the row's own sterm through
					// appointStermRepay; every other mode '4' partner goes through SplitMentSum.
					if (account.equals(rsTally.getString("partnername"))) {
						usp.appointStermRepay("TL", rsTally
								.getString("putoutno"), rsTally
								.getString("businessdate"), "Fee", rsTally
								.getDouble("tallyamount"), "0", rsTally
								.getString("sterm"), conn, rsTally
								.getString("serialno"));
					} else {
						usp.SplitMentSum("TL", rsTally.getString("putoutno"),
								rsTally.getString("businessdate"), "Fee",
								rsTally.getDouble("tallyamount"), "0", conn,
								rsTally.getString("serialno"));
					}
				} else if ("6".equals(deductMode)) {
					usp.SplitMentSum("TL", rsTally.getString("putoutno"),
							rsTally.getString("businessdate"), "All", rsTally
									.getDouble("tallyamount"), "0", conn,
							rsTally.getString("serialno"));
				} else if ("8".equals(deductMode)) {
					usp.SplitMentSum("TL", rsTally.getString("putoutno"),
							rsTally.getString("businessdate"), "DCAll", rsTally
									.getDouble("tallyamount"), "0", conn,
							rsTally.getString("serialno"));
				} else {
					throw new Exception("未配置有效的代扣模式:" + deductMode);
				}
				// The new acctotalamt comes from DBFunction.add on tallyamount and the old
				// acctotalamt, both passed as strings.
				sql = "update third_deduct set acctotalamt=?,accflag='1' where serialno=?";
				executeUpdate(conn, sql,
						String.valueOf(DBFunction.add(rsTally.getString("tallyamount"), DataConvert
								.toString(rsTally.getDouble("acctotalamt")))),
						rsTally.getString("serialno"));
				// 提交事务
				conn.commit();
			} catch (Exception e) {
				contentInfo.append("<tr><td width=\"140\">"
						+ rsTally.getString("putoutno")
						+ "</td>"
						+ "<td width=\"140\">"
						+ rsTally.getString("bankaccountName")
						+ "</td>"
						+ "<td width=\"140\">"
						+ rsTally.getString("sterm")
						+ "</td>"
						+ "<td width=\"560\">"
						+ e.getMessage()
						+ "</td></tr>");
				System.out.println(rsTally.getString("putoutno") + "记账异常");
				// 回退事务
				conn.rollback();
				executeUpdate(conn, "update third_deduct set accflag='2' "
						+ "where serialno=?", rsTally.getString("serialno"));
				// 提交事务
				conn.commit();
				e.printStackTrace();
			}
		}
		if (rsTally != null)
			rsTally.close();
		if (psSel != null)
			psSel.close();
		// The mail is sent only when at least one row failed, with each failure as a table row
		// placed between head and end.
		if (contentInfo.length() != 0) {
			HashMap<String, String> mailInfo = new HashMap<String, String>();
			mailInfo.put("Subject", "【通联记账异常提醒邮件】");
			mailInfo.put("Description", head + contentInfo + end);
			mailInfo.put("ToAddress", mailToList);
			MailSender sendMail = new MailSender(mailInfo);
			sendMail.mailSend();
		}
		return null;
	}

	/**
	 * Binds each parameter as a string, in order from index 1, and closes the statement even when
	 * the update throws; it returns the updated row count.
	 */
	private static int executeUpdate(Connection conn, String sql,
			String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
