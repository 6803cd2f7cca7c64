/*
 * Selects the bank code's loans that have no commonflag, an IRR rate that is null or zero, and a
 * loanback_status term other than 999. For each, it rebuilds the IRR schedule with
 * CreateIrrLoanStatu and then refreshes the repayment plan through TransScheduler from the putout
 * date. Any exception stops the loop, mails the error, rolls back and ends the timer task; an
 * empty string is returned either way.
 */
package com.velvora.app.TimerTaskBankFile;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.app.account.trans.CreateIrrLoanStatu;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 更新西安银行贷款数据的IRR还款计划
 */
public class IRRXiAnPlan extends TimerBankFile {
	private String sBankCodeNo ;
	
	@Override
	public String runOP(Connection conn,String sOccurDate, String PlanTable2,
			String PlanSerialNo, String PlanName,String PlanIssueorg,String PlanStartTime,String sTask,String receiver) throws Exception {
		try {
			logger.info("开始更新西安银行数据的IRR还款计划......");
			this.sBankCodeNo = PlanSerialNo;
			StringBuffer sb = new StringBuffer();
			String sSql = "";
			String sPutoutNo = "";

			PreparedStatement pstmt = conn.prepareStatement("select putoutno,putoutdate from loan_balance lb where "
							+ " lb.commonflag is null and "
							+ " (lb.irrrate is null or lb.irrrate=0) and "
							+ " lb.bankcodeno=? and exists (select 1 from loanback_status where putoutno=lb.putoutno and "
							+ " sterm<>999) ");
			pstmt.setString(1, sBankCodeNo);
			ResultSet rs = pstmt.executeQuery();

	        CreateIrrLoanStatu cIrrLoanStatu= new CreateIrrLoanStatu();
			while (rs.next()) {
				sPutoutNo = rs.getString("putoutno");
				String startDate = rs.getString("putoutdate");
				// 1.更新irr还款计划
				cIrrLoanStatu.CreateIrrStatus(conn, sPutoutNo);
				// 2.刷新合同还款计划数据
				TransScheduler ts = new TransScheduler(conn);
				ts.HandTransScheduler("1002", sPutoutNo, startDate);
			}

			rs.close();
			pstmt.close();
			logger.info("更新西安银行数据的IRR还款计划结束......");
		} catch (Exception e) {
			// 发送EMAIL
			try {
				sendMail(sOccurDate, PlanTable2, e.getMessage(),conn,receiver);
				conn.rollback();
				endTimeTask(conn, PlanName, PlanIssueorg, PlanStartTime, sTask);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return "";
	}
}
