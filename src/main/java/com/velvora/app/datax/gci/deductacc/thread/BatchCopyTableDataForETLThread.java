/*
 * Calls the stored procedure named by the inherited procedure field and commits, then reports
 * status 1 to mainProcess; on any exception it rolls back and reports status 2 instead.
 */
package com.velvora.app.datax.gci.deductacc.thread;

import java.sql.CallableStatement;
import java.sql.SQLException;

public class BatchCopyTableDataForETLThread extends BatchThread {

	@Override
	public void run() {
		try {
			CallableStatement cs = connection.prepareCall(procedure);
			cs.execute();
			// There is no commit or rollback between the call and here, so this commit is the only
			// point where the procedure's work is made final by this thread.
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
			logger.error("【" + this.getName() + "】出现异常，正在向调度程序报告错误...");
			mainProcess.threadLogOff(this, 2);
		} finally {
			// This runs on every path, after the status has already been reported.
			close();
		}
	}
}
