/*
 * Runs KFTAutoTaskProcess for this thread's partition on its own connection, reports 1 to the unit
 * on success or 2 on failure, and closes the connection either way.
 */
package com.velvora.app.datax.gci.deductacc.thread;

import com.velvora.app.datax.gci.deductacc.KFTAutoTaskProcess;

/**
 * 快付通批量扣款线程：按本线程的分片(mod/modvalue)发起扣款，见KFTAutoTaskMulti。
 */
public class KFTAutoTaskThread extends BatchThread{
	public void run()
	{
		try {
			new KFTAutoTaskProcess().deal(deductDate,mod,modvalue,connection);
			mainProcess.threadLogOff(this,1);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			logger.error("线程【"+this.getName()+"】出现异常，失败，正在向调度程序报告错误...");
			mainProcess.threadLogOff(this,2);
		}finally{
			this.close();
		}
	}
}
