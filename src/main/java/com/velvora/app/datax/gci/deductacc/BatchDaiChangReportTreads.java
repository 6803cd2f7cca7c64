/*
 * Worker thread that fills its own mod slice of the report on its own connection and reports 1 or
 * 2 back to the scheduler.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.deductacc.thread.BatchThread;

import java.sql.SQLException;

public class BatchDaiChangReportTreads extends BatchThread {
		
		//每个线程独立进行不同的批量代偿预测，各自实现自己的报表生成流程
		@Override
		public void run() {			
			try {
				//在线程中重设autoCommit
				connection.setAutoCommit(false);
				BatchDaiChangReport batchDclPre = new BatchDaiChangReport();
				//产生批量代偿预测报表
				batchDclPre.InsertBatchDaiChangReport(connection, deductDate,mod,modvalue);
				connection.commit();
				
				//向调度程序报告本线程成功
				mainProcess.threadLogOff(this,1);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					// The rollback undoes only the rows since the last commit; earlier 500-row
					// chunks stay in the table.
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				logger.error("计息线程【"+getName()+"】出现异常，计息失败，正在向调度程序报告错误...");
				mainProcess.threadLogOff(this,2);
			} finally {
				//清理线程资源，完成资源回收和释放
				close();
			}
		
		}	
}
