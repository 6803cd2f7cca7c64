/*
 * Recomputes repayment schedules for one bank code. It selects loans with commonflag null, an IRR
 * rate that is null or 0, and at least one loanback_status row whose term is not 999. For each
 * loan it calls CreateIrrStatus on the putout number, then runs TransScheduler with "1002", the
 * putout number and the putout date. Any exception ends the loop, goes to the inherited sendMail,
 * rolls back and calls endTimeTask, and the method still returns an empty string.
 */
package com.velvora.app.TimerTaskLuJBankFile;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.app.account.trans.CreateIrrLoanStatu;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 
 * 陆金所数据的IRR还款计划更新
 * 对IRR为空或为0且存在还款计划的借据，重新计算IRR生成还款计划
 */
public class IRRLujPlan  extends TimerBankFile     {
	private String sBankCodeNo;
	public String runOP(Connection conn, String date, String taskName, String sBankCodeNo, String taskNo, String taskStatus, String taskStartTime, String taskRemark,
			String emailAddress)throws Exception {
		try {
			logger.info("开始更新陆金所数据的IRR还款计划......");
			this.sBankCodeNo=sBankCodeNo;
			PreparedStatement ps = null;
			ResultSet dataResultSet = null;
			StringBuffer msgBuffer = new StringBuffer();
			String serial="";
			String PutoutDate="";
			String sql="select putoutno,putoutdate from loan_balance lb where " +
					" lb.commonflag is null and (lb.irrrate is null or lb.irrrate=0) "+	
					" and lb.bankcodeno=? "+
					" and exists (select 1 from loanback_status where putoutno=lb.putoutno and " +
					" sterm<>999) ";
			 ps = conn.prepareStatement(sql);
			ps.setString(1, this.sBankCodeNo);
			dataResultSet = ps.executeQuery();
			// One CreateIrrLoanStatu is shared by all loans, while a new TransScheduler is built
			// per loan; each loan gets its IRR plan before the scheduler call.
			CreateIrrLoanStatu createIrr= new CreateIrrLoanStatu();
			while (dataResultSet.next()) {
				serial=dataResultSet.getString("putoutno");
				PutoutDate=dataResultSet.getString("putoutdate");
				//重新计算IRR的计划
				createIrr.CreateIrrStatus(conn,serial);			
				new TransScheduler(conn).HandTransScheduler("1002",serial, PutoutDate);
			}
			dataResultSet.close();			
		    ps.close();
		    logger.info("更新陆金所数据的IRR还款计划结束......");	
		} catch (Exception e) {
			try {
				sendMail(date,taskName, e.getMessage(), conn,emailAddress);
				conn.rollback();
				endTimeTask(conn, taskNo, taskStatus, taskStartTime, taskRemark);
			} catch (Exception e2) {
				e2.printStackTrace();
			}

		}
		
		return "";
	
	}
}
