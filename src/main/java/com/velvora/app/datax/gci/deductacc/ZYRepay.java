/*
 * Runs a batch unit that posts the rows of a repayment file for one deduct date to loan accounts,
 * then mails any warnings it collected. execute turns auto-commit off and calls doRePay, then
 * sends the warning text before it rethrows any failure, so a failed run still reports what it
 * found. doRePay reads the unprocessed BANKPAY_FILE rows and loads each row's loan_balance. It
 * posts type A rows through TransRepayLoan, records type D advance repayments and runs
 * transactions 2301 and 2302, then marks the row processed. The StringBuffer passed between the
 * two methods is the shared warning log, built as HTML fragments separated by <br>.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.Deal.TransactionFactory;
import com.velvora.account.entity.LoanBalance;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.app.datax.gci.util.KeyTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.ASValuePool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class ZYRepay extends CommonExecuteUnit {
	public int execute() {
		try {
			// On a skip result the unit returns 1 without processing anything, and the finally
			// block still runs clearResource.
			if (super.init().equalsIgnoreCase("skip")) {
				return 1;
			}
			// With auto-commit off, writes stay pending until conn.commit() or conn.rollback().
			connection.setAutoCommit(false);
			// 开始处理还款文件
			String deductDate = this.deductDate;
			StringBuffer emailTempSB = new StringBuffer();
			// Holds any doRePay failure so that the warning mail goes out first; it is rethrown
			// after the mail and turns into status 2.
			Exception repayErr = null;
			try {
				doRePay(connection, deductDate, emailTempSB);
			} catch (Exception ex) {
				repayErr = ex;
			}

			// 发送预警提醒邮件
			if (emailTempSB.length() > 0) {
				HashMap mailParaMap = new HashMap();
				mailParaMap.put("Subject", "【示例机构贷后还款文件预警邮件】");
				mailParaMap.put("Description", emailTempSB.toString());
				mailParaMap.put("ToAddress",
						KeyTools.getProperty("EmailSender").trim());
				// A failure while sending the mail also reaches the outer catch and gives status
				// 2, even when doRePay succeeded.
				new MailSender(mailParaMap).mailSend();
			}
			if (repayErr != null) {
				throw repayErr;
			}
			// Status 1 means success and 2 means failure.
			unitStatus = 1;
		} catch (Exception e) {
			unitStatus = 2;
			e.printStackTrace();
		} finally {
			super.clearResource();// 单元收尾处理工作
		}
		return unitStatus;

	}

	public void doRePay(Connection conn, String deductDate, StringBuffer emailTempSB)
			throws Exception {
		ResultSet rs2 = null;
		PreparedStatement statement = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtBankFile = null;

		// These are declared outside the loop so the catch block inside it can still name the
		// failing row's putoutno.
		String putoutno = "";
		String applyno = "";
		String sterm = "";
		String paydate = "";
		String acctdate = "";
		double paycorp = 0d;
		double actualcorp = 0d;
		double payinte = 0d;
		double actualinte = 0d;
		double paycorpfine = 0d;
		double actualcorpfine = 0d;
		double payintefine = 0d;
		double actualintefine = 0d;
		String paytype = "";
		String filename = "";
		String sql = "";

		// Only unprocessed rows (dealstatus '0') for the deduct date and this fixed line id are
		// picked up.
		sql = "select  *  from  BANKPAY_FILE bf where bf.inputdate=?   and bf.lineid=?  and bf.filetype='repay'  and bf.dealstatus='0'";
		pstmtBankFile = conn.prepareStatement(sql);
		pstmtBankFile.setString(1, deductDate);
		pstmtBankFile.setString(2, "RL20170912000001");
		rs2 = pstmtBankFile.executeQuery();
		while (rs2.next()) {
			try {
				String sql3 = "";
				String sql4 = "";
				LoanBalance loanbalance = null;
				putoutno = rs2.getString("putoutno");
				applyno = rs2.getString("applyno");
				sterm = rs2.getString("sterm");
				paydate = rs2.getString("paydate");
				acctdate = rs2.getString("acctdate");
				// getDouble returns 0 for a SQL NULL, so a missing amount is posted as 0.
				paycorp = rs2.getDouble("paycorp");
				actualcorp = rs2.getDouble("actualcorp");
				payinte = rs2.getDouble("payinte");
				actualinte = rs2.getDouble("actualinte");
				paycorpfine = rs2.getDouble("paycorpfine");
				actualcorpfine = rs2.getDouble("actualcorpfine");
				payintefine = rs2.getDouble("payintefine");
				actualintefine = rs2.getDouble("actualintefine");
				paytype = rs2.getString("paytype");
				filename = rs2.getString("batchno");
				sql3 = "select *  from  loan_balance  where  putoutno=?";
				sql4 = "";

				PreparedStatement lb_stmt = conn.prepareStatement(sql3);
				lb_stmt.setString(1, putoutno);
				ResultSet lb_rs = lb_stmt.executeQuery();
				// With no matching loan_balance row, loanbalance stays null; the row is reported
				// below and skipped.
				if (lb_rs.next()) {
					loanbalance = LoanBalance.getLoanBalance(lb_rs);
				}
				lb_stmt.close();

				lb_rs.close();

				// 借据编号为空时记录预警信息
				if (loanbalance == null || ("").equals(loanbalance.getPutOutNo())) {
					// A loan_balance row whose putoutno is empty is reported here but still
					// processed below; only a missing row is skipped.
					emailTempSB.append("示例机构处理还款文件时,借据编号为【").append(putoutno)
							.append("】,期次为【").append(sterm)
							.append("】找不到对应的借据号,请开发介入查询该生产问题！<br>");
					if (loanbalance == null) {
						// Skipping here also skips the dealstatus update, so the row stays '0' and
						// is picked up again by a later run for the same date.
						continue;
					}
				}
				// Type A posts the actual amounts through RepayLoanStermMulAcc with Fee fixed at
				// 0.
				if ("A".equals(paytype)) {
					TransRepayLoan deductLoan = new TransRepayLoan();
					HashMap<String, Double> deductAmt = new HashMap<String, Double>();
					deductAmt.put("Fee", 0d);
					deductAmt.put("corp", actualcorp);
					deductAmt.put("Inte", actualinte);
					deductAmt.put("Fout", actualcorpfine);
					deductAmt.put("Fine", actualintefine);

					deductLoan.RepayLoanStermMulAcc(loanbalance, deductAmt,
							acctdate, sterm, conn);
		            System.out.println("处理【" + putoutno + "】的本金还款结束.....");

				} else if ("D".equals(paytype)) {
					// 记录垫付还款信息
					sql3 = "update loanback_status set dcpaydate=?,finebasedate=?,"
							+ "dcstatus='1', dcpaycorp=?"
							+ ", dcpayinte=?"
							+ ", "
							+ "dcpayoutfine=?"
							+ ", "
							+ " dcpayinnerfine=?"
							+ "  where sterm=?"
							+ " and putoutno=? ";
					// For the matching term, acctdate serves as both the pay date and the fine
					// base date. The fine flags on the whole loan are then set to '1'.
					statement = conn.prepareStatement(sql3);
					statement.setString(1, acctdate);
					statement.setString(2, acctdate);
					statement.setDouble(3, actualcorp);
					statement.setDouble(4, actualinte);
					statement.setDouble(5, actualcorpfine);
					statement.setDouble(6, actualintefine);
					statement.setString(7, sterm);
					statement.setString(8, putoutno);
					statement.execute();
					statement.close();
					sql4 = "update loan_balance lb set lb.intefineflag='1',lb.corpfineflag='1' where  lb.putoutno=? ";
					pstmt = conn.prepareStatement(sql4);
					pstmt.setString(1, putoutno);
					pstmt.execute();
					pstmt.close();
					// Commits the status and fine-flag updates before transactions 2301 and 2302
					// run, so a later rollback in the catch block does not undo them.
					conn.commit();
					
					System.out.println("借据:"+putoutno+"开始垫付还款...");
					HashMap<String, Object> deductAmt = new HashMap<String, Object>();
					deductAmt.put("Sterm", sterm);
					deductAmt.put("ACCDATE", acctdate);
					deductAmt.put("TranSchannel", "");
					// Both transactions receive the loan number as sSerialNo and a map holding the
					// term, the accounting date and an empty channel.
					ASValuePool obligPool=new ASValuePool();
					obligPool.setAttribute("sSerialNo", putoutno);
					obligPool.setAttribute("deductAmt", deductAmt);
					// 2301 and 2302 run in this order on the same connection and pool.
					TransactionFactory.execute("2301", putoutno, "LoanBalance", null, obligPool, conn);
					TransactionFactory.execute("2302", putoutno, "LoanBalance", null, obligPool, conn);
				}
			} catch (Exception e) {
				// Rolls back this row's uncommitted work, records the message and rethrows, which
				// ends the loop; rows not yet reached keep dealstatus '0' for a later run.
				conn.rollback();
				// The rollback reaches all work left uncommitted on the connection since the last
				// commit, which can include dealstatus updates from earlier rows.
				emailTempSB.append("示例机构处理还款文件时,借据号'")
						.append(putoutno).append("'发生异常,异常错误信息:")
						.append(e.getMessage()).append("<br>");
				throw e;
			}

			// 将该条还款文件记录标记为已处理
			sql = "update bankpay_file bf set bf.dealstatus='1'  where  bf.putoutno=?  and bf.paytype=?  and  bf.batchno=? ";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, putoutno);
			pstmt.setString(2, paytype);
			pstmt.setString(3, filename);
			// No commit follows this update here, so it stays pending until the next commit on the
			// connection, for example the one made by a later type D row.
			pstmt.execute();
			pstmt.close();

		}
		// Reached only when every row was handled without a rethrown exception.
		pstmtBankFile.close();
		rs2.close();
	}

}
