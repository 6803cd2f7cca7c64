/*
 * Calls TransPay.BatchPayAvgLF once for deductDate, passing "7003" and the inherited mod and
 * modvalue through, inside one transaction that either commits and reports status 1 or rolls back
 * and reports status 2.
 */
package com.velvora.app.datax.gci.deductacc.thread;

import com.velvora.account.Deal.TransPay;

import java.sql.SQLException;

public class ConsultAgvFeeAmoutThread extends BatchThread {

	@Override
	public void run() {
		try {
			// With auto-commit off, the single commit or rollback below covers everything
			// BatchPayAvgLF writes on this connection.
			connection.setAutoCommit(false);
			TransPay tp = new TransPay();
			tp.BatchPayAvgLF("7003", deductDate, connection, mod, modvalue);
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
			logger.error("摊销线程【" + this.getName() + "】出现异常，摊销失败，正在向调度程序报告错误...");
			mainProcess.threadLogOff(this, 2);
		} finally {
			close();
		}
	}
}
