/*
 * Runs OverdueAndPayforInfoDC for this thread's partition, commits or rolls back, reports 1 or 2
 * to the owning unit, and always closes the connection.
 */
package com.velvora.app.datax.gci.deductacc.thread;

import com.velvora.app.datax.gci.deductacc.OverdueAndPayforInfoDC;

/**
 * 代偿逾期清单加载线程：按本线程的分片(mod/modvalue)加载逾期清单临时表，见OverdueAndPayforDC。
 */
public class OverdueAndPayforThreadDC extends BatchThread{
	public void run()
	{
		try {
			new OverdueAndPayforInfoDC().updateOverAndPay(deductDate,connection,mod,modvalue);
			connection.commit();
			mainProcess.threadLogOff(this,1);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			try {
				// A rollback failure is only printed, so the thread still reports 2.
				connection.rollback();
			}catch (Exception eex) {
				eex.printStackTrace();
			}
			logger.error("线程【"+this.getName()+"】出现异常，失败，正在向调度程序报告错误...");
			mainProcess.threadLogOff(this,2);
		}finally{
			this.close();
		}
	}
}
