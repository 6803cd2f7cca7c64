/*
 * Posts ZL ledger entries for one worker's share by calling ZLSerialTally.ZLTally with the
 * connection and the mod/modvalue pair inside one transaction. After commit it reports status 1 to
 * mainProcess; on any exception it rolls back and reports 2, and it always closes.
 */
package com.velvora.app.datax.gci.zl;

import com.velvora.app.datax.gci.deductacc.thread.BatchThread;
import com.velvora.app.datax.gci.gate.ZLSerialTally;

import java.sql.SQLException;

public class ZLSerialTallyTaskThread extends BatchThread{

	@Override
	public void run() {
		
		try {
			// 手动控制批量交易提交
        	connection.setAutoCommit(false);
        	new ZLSerialTally().ZLTally(connection,mod,modvalue);

			// 执行所有操作完毕之后提交事务
	   		connection.commit();
	   		// 配置线程变量
			mainProcess.threadLogOff(this, 1); // 1-正常结束; 2-异常结束
			
		} catch (Exception e) {
			e.printStackTrace();
			
			try {
				connection.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			} 
			
			logger.error("证联记账【" + this.getName() + "】出现异常，计息失败，正在向调度程序报告错误...");
			mainProcess.threadLogOff(this, 2);
			
		}finally{
			close();
		}
		
	}

}
