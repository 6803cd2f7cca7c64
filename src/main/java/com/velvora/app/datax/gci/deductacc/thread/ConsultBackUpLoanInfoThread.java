/*
 * Runs the two BackUpLoanLbInfo updates for deductDate with the inherited mod and modvalue on one
 * connection, then commits them together and reports status 1, or rolls back and reports status 2
 * if either call throws.
 */
package com.velvora.app.datax.gci.deductacc.thread;

import com.velvora.app.datax.gci.deductacc.BackUpLoanLbInfo;

public class ConsultBackUpLoanInfoThread extends BatchThread {

	@Override
	public void run() {
		try {
			BackUpLoanLbInfo bu = new BackUpLoanLbInfo();
			bu.UpdateYiXinOverInfo(deductDate, connection, mod, modvalue);
			bu.UpdateTianyanOverInfo(deductDate, connection, mod, modvalue);
			connection.commit();
			mainProcess.threadLogOff(this, 1);
		} catch (Exception e) {
			try {
				connection.rollback();
				// 回滚后重新抛出原异常，统一在下面报告错误
				throw e;
			} catch (Exception e1) {
				// This catch receives either the rethrown original or an exception from rollback
				// itself, so when rollback fails the printed trace is the rollback error, not the
				// first failure.
				e1.printStackTrace();
				logger.error("线程【" + this.getName() + "】出现异常，失败，正在向调度程序报告错误...");
				mainProcess.threadLogOff(this, 2);
			}
		} finally {
			close();
		}
	}
}
