/*
 * Runs WarningPayforInfo.updateWarningPay for this thread's mod/modvalue slice on deductDate, then
 * commits the work and reports success to mainProcess.
 */
package com.velvora.app.datax.gci.deductacc.thread;

import com.velvora.app.datax.gci.deductacc.WarningPayforInfo;

public class WarningPayThread extends BatchThread{
	public void run()
	{
		try {
			WarningPayforInfo wpi = new WarningPayforInfo();
			wpi.updateWarningPay(deductDate,connection,mod,modvalue);
			connection.commit();
			//执行完毕，线程日志记录
			mainProcess.threadLogOff(this,1);
		}
		catch (Exception ex) {
			try {
				connection.rollback();
				// The rethrow is caught by the catch just below it, so a failed rollback and a
				// failed update are both logged and reported the same way.
				throw ex;
			}catch (Exception eex) {
				eex.printStackTrace();
				logger.error("线程【"+this.getName()+"】出现异常，失败，正在向调度程序报告错误...");
				//异常退出，线程日志记录
				mainProcess.threadLogOff(this,2);
			}
		}finally{
			this.close();
		}
	}
}
