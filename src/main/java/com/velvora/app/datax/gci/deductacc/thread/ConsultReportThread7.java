/*
 * Takes the date five days after deductDate and deletes the CustomerPay_Message rows flagged 'T-5'
 * for that PlanSendDate, then commits. It then runs QueryPayCustomer.BatchQuery with deductDate,
 * that date and "5", and commits again. The thread reports status 1 on success, or rolls back and
 * reports status 2 on any exception.
 */
package com.velvora.app.datax.gci.deductacc.thread;

import com.velvora.account.util.DateTools;
import com.velvora.app.datax.gci.deductacc.QueryPayCustomer;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ConsultReportThread7 extends BatchThread {

	@Override
	public void run() {
		try {
			connection.setAutoCommit(false);
			// The offset is applied in days, so a given deductDate always yields the date five
			// calendar days later, and that date is used both for the delete and for BatchQuery.
			String PlanSendDate = DateTools.getRelativeDate(deductDate, "D", 5);//获取T+5的日期，用于清理数据
			
			//清理T-5  计划发送日期==PlanSendDate的记录
			logger.info("开始清理五日短信提醒......");
			String sql =  " delete from CustomerPay_Message where PlanSendDate=? and Flag='T-5' ";
			PreparedStatement ps_t5m = connection.prepareStatement(sql);
			ps_t5m.setString(1, PlanSendDate);
			ps_t5m.execute();
			// This commit makes the delete permanent on its own, so if BatchQuery later throws,
			// the rollback undoes only the work left uncommitted after this point and the cleared
			// rows stay deleted.
			connection.commit();
			logger.info("清理五日短信提醒完成!");
			logger.info("开始执行五日短信提醒...");
			QueryPayCustomer qpc = new QueryPayCustomer();
			qpc.BatchQuery(deductDate,PlanSendDate,"5",connection);
			logger.info("执行五日短信提醒处理完毕！");
			// This second commit finalises whatever BatchQuery wrote on this connection.
			connection.commit();
			mainProcess.threadLogOff(this, 1);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				connection.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			// 报告主线程：本线程出现异常，需终止运行
			logger.error("计息线程【" + this.getName() + "】出现异常，计息失败，正在向调度程序报告错误...");
			mainProcess.threadLogOff(this, 2);
		} finally {
			close();
		}
	}
}
