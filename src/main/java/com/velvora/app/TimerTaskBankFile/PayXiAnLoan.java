/*
 * Posts the repayment rows held in BANKPAY_FILE onto the loan books and reports the rows it cannot
 * match. runOP sets the bank line and passes a shared StringBuffer to doRePay. doRePay walks the
 * unprocessed rows, looks up each loan in loan_balance, posts it through TransRepayLoan and marks
 * the row handled. Messages collected in the buffer are mailed after the loop. If doRePay throws,
 * the error is instead passed to sendMail, the connection is rolled back and endTimeTask is
 * called.
 */
package com.velvora.app.TimerTaskBankFile;

import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.entity.LoanBalance;
import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.app.datax.gci.util.KeyTools;
import com.velvora.app.lending.bizlets.MailSender;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 西安银行还款回盘文件处理
 *
 */

public class PayXiAnLoan extends TimerBankFile {

	//西安银行代码
	private String bankCodeNo;
	
	
	/**
	 * bankCodeNo must be set before doRePay, because it is the lineid bound in its query. Returns
	 * an empty string even after a failure.
	 */
	public String runOP(Connection conn, String sStartday,
			String taskCode, String sBankCodeNo, String taskLogId,
			String dealTimeBegin, String dealTimeEnd, String fileName,
			String emailAddress) throws Exception {
		try{
			this.logger.info("开始西安银行还款文件处理......");

			this.bankCodeNo = sBankCodeNo;
			StringBuffer buffer = new StringBuffer();
			doRePay(conn, sStartday, buffer);
			// The buffer is non-empty here only when rows were skipped for a missing loan. A row
			// that throws also appends to the buffer, but the exception bypasses this mail.
			if (buffer.length() > 0) {
				HashMap<String,String> paraMap = new HashMap<String,String>();
				paraMap.put("Subject", "【中原银行贷后还款文件预警邮件】");
				paraMap.put("Description", buffer.toString());
				
				// The recipient comes from the trimmed "EmailSender" property; emailAddress is
				// used only on the failure path.
				paraMap.put("ToAddress", KeyTools.getProperty("EmailSender")
						.trim());
				
				MailSender mailSender = new MailSender(paraMap);
				mailSender.mailSend();
			}
			
			this.logger.info("西安银行还款文件处理结束......");
		} catch (Exception e) {
			// Any error raised while mailing, rolling back or ending the task is printed and
			// swallowed, so runOP never throws from this block.
			try {
				//发送邮件
				this.sendMail(sStartday, taskCode, e.getMessage(), conn,emailAddress);
				//事物回滚
				conn.rollback();
				//更新执行时间
				this.endTimeTask(conn, taskLogId, dealTimeBegin, dealTimeEnd, fileName); 
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Reads BANKPAY_FILE rows of type 'repay' with dealstatus '0' for this input date and bank
	 * line. Only rows with paytype "A" are posted to the loan, but every row that passes is marked
	 * handled. A row whose loan is missing is only reported, and stays unmarked.
	 */
	public void doRePay(Connection conn, String inputdate, StringBuffer failMessage)
			throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;

		double payCorp = 0.0D;
		double payInte = 0.0D;
		double payCorpFine = 0.0D;
		double payInteFine = 0.0D;
		String putOutNo = "";
		String applyNo = "";
		String sTerm = "";
		String payDate = "";
		String acctDate = "";
		String payType = "";
		String batchNo = "";

		double actualCorp = 0.0D;
		double actualInte = 0.0D;
		double actualCorpFine = 0.0D;
		double actualInteFine = 0.0D;
		

		PreparedStatement ps1 = null;
		ResultSet rs1 = null;

		// inputdate and bankCodeNo are bound in that order. The dealstatus '0' filter keeps rows
		// already marked '1' from being posted again.
		String billSQL = "select  *  from  BANKPAY_FILE bf where bf.inputdate=?  " + " and bf.lineid=? "
				+ " and bf.filetype='repay'  and bf.dealstatus='0'";
		String loanSql = "select *  from  loan_balance  where  putoutno=?";

		ps = conn.prepareStatement(billSQL);
		ps.setString(1, inputdate);
		ps.setString(2, this.bankCodeNo);
		rs = ps.executeQuery();
		while (rs.next()) {
			try {
				putOutNo = rs.getString("putoutno");
				applyNo = rs.getString("applyno");
				sTerm = rs.getString("sterm");
				payDate = rs.getString("paydate");
				acctDate = rs.getString("acctdate");
				payCorp = rs.getDouble("paycorp");
				actualCorp = rs.getDouble("actualcorp");
				payInte = rs.getDouble("payinte");
				actualInte = rs.getDouble("actualinte");
				payCorpFine = rs.getDouble("paycorpfine");
				actualCorpFine = rs.getDouble("actualcorpfine");
				payInteFine = rs.getDouble("payintefine");
				actualInteFine = rs.getDouble("actualintefine");
				payType = rs.getString("paytype");
				batchNo = rs.getString("batchno");

				LoanBalance balance = null;
				// A fresh statement is prepared for each row and closed before posting, so only
				// the outer cursor stays open during the repayment.
				ps1 = conn.prepareStatement(loanSql);
				ps1.setString(1, putOutNo);
				rs1 = ps1.executeQuery();
				if (rs1.next()) {
					balance = LoanBalance.getLoanBalance(rs1);
				}
				ps1.close();
				rs1.close();

				if (balance == null || "".equals(balance.getPutOutNo())) {
					failMessage.append("西安银行处理还款文件时,借据编号为【" + putOutNo + "】,期次为【" + sTerm
							+ "】找不到对应的借据号,请开发介入查询该生产问题！" + "<br>");
					continue;
				}

				//逐笔冲账
				if ("A".equals(payType)) {
					TransRepayLoan repayLoan = new TransRepayLoan();
					// Actual amounts are posted, not the pay* amounts. corp, Inte, Fout and Fine
					// take the actual principal, interest, principal fine and interest fine, and
					// Fee is fixed at 0. For example, actualcorp 500 and actualinte 20 post 500 of
					// principal and 20 of interest for term sterm on acctdate.
					HashMap itemMap = new HashMap();
					itemMap.put("Fee", 0.0D);
					itemMap.put("corp", actualCorp);
					itemMap.put("Inte", actualInte);
					itemMap.put("Fout", actualCorpFine);
					itemMap.put("Fine", actualInteFine);
					repayLoan.RepayLoanStermMulAcc(balance, itemMap, acctDate,
							sTerm, conn);

					
					System.out.println("处理【" + putOutNo + "】的本金还款结束.....");
				}
				
			} catch (Exception e) {
				// A failure rolls back the connection's uncommitted work and rethrows. The loop
				// stops, so the remaining rows keep dealstatus '0'.
				conn.rollback();
				failMessage.append("西安银行处理还款文件时,借据号'" + putOutNo + "'发生异常,异常错误信息:"
						+ e.getMessage() + "<br>");
				throw e;
			}

			PreparedStatement preparedStatement = null;
			// The update matches on putoutno, paytype and batchno, not on sterm or inputdate.
			// Every row of that loan with the same paytype in the batch is therefore marked at
			// once.
			String updateBankpayFile = "update bankpay_file bf set bf.dealstatus='1'  where  bf.putoutno=? "
					+ " and bf.paytype=?  and  bf.batchno=? ";
			preparedStatement = conn.prepareStatement(updateBankpayFile);
			preparedStatement.setString(1, putOutNo);
			preparedStatement.setString(2, payType);
			preparedStatement.setString(3, batchNo);
			preparedStatement.execute();
			preparedStatement.close();
		}
		ps.close();
		rs.close();
	}
    
}
