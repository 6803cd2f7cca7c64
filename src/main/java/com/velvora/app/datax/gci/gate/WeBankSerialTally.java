/*
 * Posts unposted WEBANK third_deduct rows (accflag '0') into loan accounting, one transaction per
 * row, under user "WEBANK". Each row's deduct mode is looked up and dispatched to UMSplitTools,
 * then acctotalamt and accflag '1' are written back. A failing row is rolled back, marked accflag
 * '2' in its own commit and added to an HTML table. If any row failed, that table is emailed to
 * toAddress once after the loop, and the method returns null.
 */
package com.velvora.app.datax.gci.gate;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.UMSplitTools;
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

public class WeBankSerialTally {
	/**
	 * toAddress receives the failure mail; no mail is sent when every row posts.
	 */
	public String weBankTally(Connection sqlConn, String toAddress)
			throws SQLException, Exception {
		// ---业务变量---
		StringBuffer sb = new StringBuffer();
		String bankaccountName="";
		String sterm="";
		// accflag='0' restricts the query to rows neither posted nor already marked failed.
		String sql1 = "select td.serialno,td.partnername,td.orgid,(td.deducttotalamt-td.acctotalamt) as tallyamount,td.businessdate,td.putoutno,td.sterm,td.acctotalamt,td.deductflag,td.bankaccountName "
				+ "from third_deduct td where ((td.deductflag='1' and td.deducttotalamt-td.acctotalamt>0) or (td.deductflag='5')) and td.accflag='0' and td.deduct_channel=? ";

		// The channel is fixed to WEBANK here rather than passed in.
		PreparedStatement ps = sqlConn.prepareStatement(sql1);
		ps.setString(1, "WEBANK");
		ResultSet rs = ps.executeQuery();
		OCIConfig.initEsbFlag(sqlConn);
		SystemConfig.loadSystemConfig(true, sqlConn);
		String putoutNo = "";// 业务流水号
		String flag1 = null;
		String deductFlag = "";

		String serialno = "";// 流水号
		double tallyAmount = 0;// 记账金额
		while (rs.next()) {
			try {
				sqlConn.setAutoCommit(false);
				bankaccountName=rs.getString("bankaccountName");// 客户姓名
				serialno = rs.getString("serialno");
				tallyAmount = rs.getDouble("tallyamount");
				putoutNo = rs.getString("putoutno");
				sterm = rs.getString("sterm");
				deductFlag = rs.getString("deductflag");
				System.out.println("要进行记账的记账流水为:" + serialno);
				String sql2 ="";
				PreparedStatement ps2;
				if("5".equals(deductFlag)){
						sql2="update loan_balance set CORPFINEFLAG  = '0',INTEFINEFLAG = '0' where putoutno = ?";
						ps2=sqlConn.prepareStatement(sql2);
						ps2.setString(1, putoutNo);
						ps2.execute();
						ps2.close();
				}
				
				//deductflag=5且记账金额为0时无需记账，跳过
				if("5".equals(deductFlag)&&tallyAmount==0){
					sqlConn.commit();
					continue;
				}
				
				String Sql = "select DEDUCTMODE  from FiancleKFTDec_Info where lineid=?"
						+ "  and  orgid  like   ?";
				PreparedStatement ps1 = sqlConn.prepareStatement(Sql);
				ps1.setString(1, rs.getString("partnername"));
				ps1.setString(2, "%" + rs.getString("orgid") + "%");
				ResultSet rs2 = ps1.executeQuery();
				// flag1 is reset for each row so a row with no config row throws instead of
				// reusing the last mode.
				flag1 = null;
				if (rs2.next()) {
					flag1 = rs2.getString("DEDUCTMODE");
				}
				if (rs2 != null) {
					rs2.close();
				}
				if (ps1 != null) {
					ps1.close();
				}
				UMSplitTools umSplitTools = new UMSplitTools();
				if ("4".equals(flag1)) {
					// Only this partnername uses appointStermRepay with the row's sterm; other
					// mode-4 partners split as "Fee".
					if("RL20151210000001".equals(rs.getString("partnername"))){
						umSplitTools.appointStermRepay("WEBANK", putoutNo,
								rs.getString("businessdate"), "Fee",
								tallyAmount, "0",sterm,sqlConn,serialno);
						System.out.println(serialno + "记账成功1");
					}else{
						umSplitTools.SplitMentSum("WEBANK", putoutNo,
								rs.getString("businessdate"), "Fee",
								tallyAmount, "0", sqlConn,serialno);
						System.out.println(serialno + "记账成功2");
					}
				} else if ("6".equals(flag1)) {
					umSplitTools.SplitMentSum("WEBANK", putoutNo,
							rs.getString("businessdate"), "All", tallyAmount,
							"0", sqlConn,serialno);
					System.out.println(serialno + "记账成功3");
				}else if ("8".equals(flag1)) {
					umSplitTools.SplitMentSum("WEBANK", putoutNo,
							rs.getString("businessdate"), "DCAll", tallyAmount,
							"0", sqlConn,serialno);
					System.out.println(serialno + "记账成功4");
				}else {
					// This is caught by the generic catch, which marks the row accflag '2'.
					throw new Exception("扣款模式未配置或不支持:" + flag1);
				}
				// 正常记账
				System.out.println(serialno + "记账成功!");
				sql2 = "update third_deduct set acctotalamt=?,accflag='1' where serialno=?";
				ps2 = sqlConn.prepareStatement(sql2);
				// The new total is tallyAmount plus the old acctotalamt, both as strings: 300.0
				// and 200.0 give 500, which is stored with accflag '1'.
				ps2.setString(1, DBFunction.add(DataConvert.toString(tallyAmount), DataConvert.toString(rs.getDouble("acctotalamt"))));
				ps2.setString(2, serialno);
				ps2.execute();
				ps2.close();
				// This prints the amount posted before this row, read from the result set.
				System.out.println("已记账成功金额:"+rs.getDouble("acctotalamt"));
				sqlConn.commit();
			} catch (SQLException e) {
				e.printStackTrace();
				System.out.println(putoutNo + "记账异常1111,异常原因："+e);
				sb.append("<tr><td width=\"140\">"+ putoutNo+"</td><td width=\"140\">"+ bankaccountName+"</td><td width=\"140\">"+ sterm+"</td><td width=\"560\">"+ e.getMessage()+"</td></tr>");
				// Rollback comes first, and the accflag '2' marker is committed afterwards so it
				// survives; if that update fails, the exception leaves weBankTally.
				sqlConn.rollback();
				String sql3 = "";
				sql3="update third_deduct set accflag='2' where serialno=?";
				PreparedStatement	ps3=sqlConn.prepareStatement(sql3);
				ps3.setString(1, serialno);
				ps3.execute();
				ps3.close();
				sqlConn.commit();
			}catch (Exception ex) {
				// Non-SQL failures get the same table row, rollback and accflag '2', but no stack
				// trace.
				sb.append("<tr><td width=\"140\">"+ putoutNo+"</td><td width=\"140\">"+ bankaccountName+"</td><td width=\"140\">"+ sterm+"</td><td width=\"560\">"+ ex.getMessage()+"</td></tr>");
				System.out.println(putoutNo + "记账异常,异常原因："+ex);
				sqlConn.rollback();
				String sql3 = "";
				sql3="update third_deduct set accflag='2' where serialno=?";
				PreparedStatement	ps3=sqlConn.prepareStatement(sql3);
				ps3.setString(1, serialno);
				ps3.execute();
				ps3.close();
				sqlConn.commit();
			}
		}

		if (rs != null) {
			rs.close();
		}
		if (ps != null) {
			ps.close();
		}
		// The header's four columns match the cells appended per failed row: putoutNo, customer
		// name, sterm and message.
		if (sb.length()!=0) {
			String html = "<html xmlns=\"http://www.w3.org/1999/xhtml\">"
					+ "<body>"
					+ "<table width=\"1120\" border=\"1\">" 
					+ "<tr><td width=\"140\">借据号</td><td width=\"140\">客户姓名</td><td width=\"140\">其次</td><td width=\"560\">记账失败原因</td></tr>";
			String html2 = "</table></body></html>";
			// MailSender receives the subject, HTML body and recipient through these three keys.
			HashMap mailContents = new HashMap();
			mailContents.put("Subject", "【微众记账异常提醒邮件】");
			mailContents.put("Description", html + sb + html2);
			mailContents.put("ToAddress", toAddress);
			MailSender ms = new MailSender(mailContents);
			ms.mailSend();
		}
		return null;
	}
}
