/*
 * Worker thread for the overdue report. It fills its mod/modvalue slice through BatchOverdueReport
 * in a manual-commit transaction and reports 1 to mainProcess. On any exception it rolls back and
 * reports 2, and the connection is closed in either case.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.deductacc.thread.BatchThread;

import java.sql.SQLException;

/*********************************
 * 任务：逾期报表调度
 *********************************/

public class BatchOverdueTreads extends BatchThread {

	@SuppressWarnings("deprecation")
	public void run() {
		try {
			connection.setAutoCommit(false);

			// 逾期报表
			new BatchOverdueReport().InsertBatchOverdueReport(connection,deductDate, mod, modvalue);
			connection.commit();
			mainProcess.threadLogOff(this, 1);

		} catch (Exception e) {
			e.printStackTrace();
			try {
				connection.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			logger.error("计息线程【" + getName() + "】出现异常，计息失败，正在向调度程序报告错误...");
			mainProcess.threadLogOff(this, 2);
			return;
		} finally {
			this.close();
		}
	}
}
