/*
 * Builds a CalcProvisionAgainst from the inherited lastMonth and currentMonth, loads its
 * configuration, and then runs the calculation with mod, modvalue and 500, all on one connection.
 * The thread reports status 1 after a commit, or status 2 after a rollback.
 */
package com.velvora.app.datax.gci.deductacc.thread;

import com.velvora.app.datax.gci.deductacc.CalcProvisionAgainst;

import java.sql.SQLException;

public class ConsultProvisionAgainstThread extends BatchThread {

	@Override
	public void run() {
		try {
			connection.setAutoCommit(false);
			CalcProvisionAgainst cpa = new CalcProvisionAgainst(lastMonth, currentMonth);
			// Configuration is read on the same connection before the calculation starts, so a
			// failure here also ends in the rollback and status 2.
			cpa.initConfig(connection);
			cpa.calcProvisionAgainst(connection, mod, modvalue, 500);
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
			logger.error("计提拨备与减值线程【" + this.getName() + "】出现异常，计息失败，正在向调度程序报告错误...");
			mainProcess.threadLogOff(this, 2);
		} finally {
			close();
		}
	}
}
