/*
 * Reconciles a bank-supplied loan file with local loan balances. runOP stores the branch code and
 * then calls doUpdateOverLoan. That method reads every unprocessed 'loan' row of BANKLOAN_FILE for
 * the input date and branch, checks each row against its LoanBalance record, writes the overdue
 * figures into Loan_Balance and marks the row processed. Mismatch warnings and failures all go
 * into one shared StringBuffer, which runOP mails when it is non-empty.
 */
package com.velvora.app.TimerTaskLuJBankFile;

import com.velvora.account.entity.LoanBalance;
import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.app.datax.gci.util.KeyTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class DealLujLoanFile extends TimerBankFile {
	
	/**
	 * Holds the branch code for the current run; doUpdateOverLoan binds it as the lineid filter,
	 * so it must be set before that call.
	 */
	private String sBankCodeno = ""; //陆金所分行码

	public DealLujLoanFile() {
	}

	@Override
	public String runOP(Connection conn, String sInputDate, String sBatchNo, String sBankCodeno, String sReserve1,
			String sReserve2, String sReserve3, String sReserve4, String sReserve5) throws Exception {
		StringBuffer errMsgSb = new StringBuffer();
		try {
			logger.info("开始陆金所借据文件处理......");
			this.sBankCodeno = sBankCodeno;
			
			
			// 陆金所业务的贷后借据文件
			doUpdateOverLoan(conn, sInputDate, errMsgSb);
		} catch(Exception e) {
			// Catching here lets runOP still reach the mail step, and the failure text is appended
			// after any per-row warnings gathered before it.
			errMsgSb.append("陆金所借据文件处理异常,异常错误信息:" + e.getMessage() + "<br>");
		}
		try {
			// 报错信息发邮件通知。
			if(errMsgSb.length() > 0) {
				HashMap<String, String> config = new HashMap<String, String>();
				config.put("Subject", "【陆金所贷后借据文件预警邮件】");
				config.put("Description", errMsgSb.toString());
				config.put("ToAddress", KeyTools.getProperty("EmailSender").trim());
				MailSender ms = new MailSender(config);
				ms.mailSend();
			}
			logger.info("陆金所借据文件处理结束......");
		} catch(Exception mailEx) {
			// A mail failure is only printed; runOP returns an empty string in every case.
			mailEx.printStackTrace();
		}
		return "";
	}

	/**
	 * 根据陆金所借据文件更新对应的陆金所借出。
	 * @param conn
	 * @param sInpuDate
	 * @param errMsg
	 * @throws Exception
	 */
	public void doUpdateOverLoan(Connection conn, String sInpuDate, StringBuffer errMsg) throws Exception {
		String sPutOutNo = "";
		String sOverDay="";//逾期天数
		String sNormalBalanceValue = "";
		String sOverDueDate="";//逾期日期
		String sBatchNo="";//批次号
		String sPayFlag = "";
		double dOverCorp = 0;
		double dOverInte= 0;  
		double dCorpFine = 0;
		double dInteFine = 0;
		double dOverdueBalance = 0;
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		/**************************************
		 *      供更新大数借据使用的sql
		 **************************************/
		String tempSql1="update Loan_Balance set OverDueDate = ?, OverDueCarp = ?, OverDueInter = ?," +
				" OverDueInnerInteFine = ?,OverDueOutInteFine = ?,OverdueDays = ? where PutOutNo = ?";
		StringBuffer sqlTemp=new StringBuffer(); 
		sqlTemp.append("select  *  from  BANKLOAN_FILE bf where bf.inputdate=?  ");
		sqlTemp.append("  and bf.lineid=? ");
		sqlTemp.append("  and bf.filetype='loan' ");
		sqlTemp.append("  and bf.dealstatus='0'");
		// Prepared once and rebound for each file row.
		ps=conn.prepareStatement(tempSql1);
		ps1= conn.prepareStatement(sqlTemp.toString()); 
		ps1.setString(1,sInpuDate);
		ps1.setString(2,sBankCodeno);
		rs1=ps1.executeQuery(); 
		while(rs1.next()){
			try {
				String aputoutNo=rs1.getString("putoutno");
				String overDay=rs1.getString("overday");
				String overDate=rs1.getString("overdate");
				double overcorp=rs1.getDouble("overcorp");
				double overinte=rs1.getDouble("overinte");
				double corpfine=rs1.getDouble("corpfine");
				double intefine=rs1.getDouble("intefine");
				String bankbatchNo1=rs1.getString("batchno");
				String payFlag = rs1.getString("payflag");
				double overbalance = DataConvert.toDouble(rs1.getString("OVERBALANCE"));

				sPutOutNo = aputoutNo;
				dOverCorp = overcorp;
				dOverInte = overinte;
				dCorpFine = corpfine;
				dInteFine = intefine;
				sOverDueDate = overDate;
				sOverDay = overDay;
				sBatchNo = bankbatchNo1;
				dOverdueBalance = overbalance;
				sPayFlag = payFlag;
			
				LoanBalance lb = new LoanBalance();
				lb.SetLoanBalance(sPutOutNo, conn);
				
				// A missing loan is only reported; the update below still runs and simply matches
				// no Loan_Balance row.
				if("".equals(lb.getPutOutNo())) {
					errMsg.append("陆金所处理借据文件时,借据编号为【" + sPutOutNo + "】找不到对应的借据号,请开发介入查询该生产问题！<br>");
				}
				// Exact double comparison of the file's OVERBALANCE with the local normal balance,
				// so any difference of even one cent is reported.
				if(overbalance != lb.getNormalBalance()) {
					errMsg.append("陆金所处理借据文件时,借据编号为【" + sPutOutNo + 
							"】正常本金不相等，大数的正常本金='" + lb.getNormalBalance()+"'" +
							" 银行正常本金='" + overbalance);
				}
				if("D".equals(payFlag)) {
					errMsg.append("陆金所处理借据文件时,借据编号为【" + sPutOutNo + "】银行已经代偿结清，请核实我们大数是否做代偿");
				}
				// Flags B, A and C warn only while the local loan status is "0" or "1"; flag D
				// always warns.
				if("B".equals(payFlag)) {
					if("0".equals(lb.getLoanStatus()) || "1".equals(lb.getLoanStatus())) {
						errMsg.append("陆金所处理借据文件时,借据编号为【" + sPutOutNo + "】银行已经提前结清，请核实我们大数是否提前结清");
					}
				}
				if("A".equals(payFlag) || "C".equals(payFlag)) {
					if("0".equals(lb.getLoanStatus()) || "1".equals(lb.getLoanStatus())) {
						errMsg.append("陆金所处理借据文件时,借据编号为【" + sPutOutNo + "】银行结清，请核实我们大数是否结清");
					}
				}

				ps.setString(1, sOverDueDate);
				ps.setDouble(2, dOverCorp);
				ps.setDouble(3, dOverInte);
				ps.setDouble(4, dCorpFine);
				ps.setDouble(5, dInteFine);
				ps.setString(6, sOverDay);
				ps.setString(7, sPutOutNo);
				ps.execute();

			} catch(Exception e) {
				// Rolls back uncommitted work on the shared connection, then rethrows to end the
				// loop; rows not yet marked keep dealstatus '0' and are selected again on the next
				// run.
				if(conn != null) {
					conn.rollback();
				}
				errMsg.append("陆金所处理借据文件时,借据号'"+ sPutOutNo + "'发生异常,异常错误信息:"+e.getMessage()+"<br>");
				throw e;
			} 
			// Reached only after the update succeeded, marking the row by putoutno and batchno so
			// it is not picked up again.
			PreparedStatement ps2 = conn.prepareStatement("update BANKLOAN_FILE bf set bf.dealstatus='1'  where  bf.putoutno=?   and  bf.batchno=? ");
			ps2.setString(1, sPutOutNo);
			ps2.setString(2, sBatchNo);
			ps2.execute();
			ps2.close();
		} // end while
		rs1.close();
		ps1.close();
		ps.close();
	}
}
