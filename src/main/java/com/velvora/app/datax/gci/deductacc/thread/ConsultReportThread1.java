/*
 * Clears the overduecrop_report rows whose InputDate equals deductDate, then calls
 * TransDayReport.BatchOverDueCropReport for that date. Both steps run in one transaction, which
 * either commits and reports status 1 or rolls back and reports status 2.
 */
package com.velvora.app.datax.gci.deductacc.thread;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ConsultReportThread1 extends BatchThread {

	@Override
	public void run() {
		try {
			connection.setAutoCommit(false);
			TransDayReport tdr = new TransDayReport();
			logger.info("清理逾期贷款明细报表overduecrop_report中今日的信息......");
			String sql = " delete from overduecrop_report where InputDate = ?";
			PreparedStatement ps = connection.prepareStatement(sql);
			ps.setString(1, deductDate);
			// A date with no existing rows deletes nothing, and the report call still runs.
			ps.execute();
			logger.info("清理overduecrop_report完成!");
			logger.info("逾期贷款明细报表......");
			tdr.BatchOverDueCropReport(deductDate,connection);
			logger.info("逾期贷款明细报表结束！......");
			
			// The delete and the report call share this connection with auto-commit off, so they
			// take effect together here, and the rollback below can undo the delete if the report
			// call throws.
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
