/*
 * Runs the forecast report job. It backs up the current report rows, truncates the table, and then
 * starts worker threads that refill it. It returns 1 when the job succeeds or is skipped, and 2 on
 * failure.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.XBLoan.CopyUnit;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.sql.Transaction;

public class BatchDaiChangReportTread extends CommonExecuteUnit {
	public int execute() {
		try {
			//初始化
			String returnValue = super.init();
			// A "skip" result from init ends the job as a success without touching any table.
			if(returnValue.equalsIgnoreCase("skip")) return 1; //不做   1为成功


			logger.info("开始批量代偿预测报表......");
			Transaction Sqlca = new Transaction(connection);
			
			//保存部分表信息
			Sqlca.executeSQL(CopyUnit.formatInsert(Sqlca.getStringMatrix("select DataTo,DataFrom from data_copy where ObjectType = 'BDCR_BDCRB' and IsInUse = '1'"),"BatchDaiChangReport","BatchDaiChangReport_back","  where  1=1"));
			//先清空原始表中的所有内容
			Sqlca.executeSQL(" truncate table BatchDaiChangReport");
			// The backup and the truncate are committed before the threads start, so the workers
			// see an empty table.
			Sqlca.conn.commit();
			
			calcThreadNum();
			// The worker class is given by name. It runs InsertBatchDaiChangReport for each
			// thread's mod slice.
			multiThread("com.velvora.app.datax.gci.deductacc.BatchDaiChangReportTreads");
			
			//如果线程出现异常，则意味着本次批量作废！		
			if(errorThreadNumber > 0){
				// A failure in any thread marks the whole run as failed (status 2). Rows already
				// committed by other threads are left in place.
				throw new Exception("代偿预测报表"+errorThreadNumber+"个线程出现异常，请检查日志！");
			}
			
			
			unitStatus = 1;
			clearResource();
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			
		}
		return unitStatus;
	}
}
