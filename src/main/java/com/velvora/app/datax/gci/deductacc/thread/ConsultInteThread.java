/*
 * Calls TransDayInte.BatchDayInteAcc and then BatchDayInteAccMony for the day after deductDate,
 * with the inherited mod and modvalue, inside one transaction that commits and reports status 1 or
 * rolls back and reports status 2.
 */
package com.velvora.app.datax.gci.deductacc.thread;

import com.velvora.account.Deal.TransDayInte;
import com.velvora.account.util.DateTools;

import java.sql.SQLException;

public class ConsultInteThread extends BatchThread {

	@Override
	public void run() {
		try {
			connection.setAutoCommit(false);
			//计息日期为当前执行日期的下一天
			String tmpDeductDate = DateTools.getRelativeDate(deductDate, "D", 1);
			
			TransDayInte ti = new TransDayInte();
			ti.BatchDayInteAcc("7001",tmpDeductDate,connection,mod,modvalue);
			// Both calls get the same shifted date and share one uncommitted transaction, so if
			// this second call throws, the rollback also covers whatever the first call left
			// uncommitted.
			ti.BatchDayInteAccMony("7002",tmpDeductDate,connection,mod,modvalue);
			
			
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
