/*
 * Produces the daily snapshot report of normal loan balances by running ConsultReportThread
 * workers. A worker failure or any exception is only logged and returns 2. Unlike the sibling
 * units, it sends no alert mail.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;

/**
 * 大数正常贷款余额数据日切片报表
 */

public class ConsultReport extends CommonExecuteUnit{

	public int execute() {
		try {
			if(super.init().equalsIgnoreCase("skip"))return 1;
			logger.info("开始执行大数正常贷款余额数据日切片报表......");
			calcThreadNum();
			multiThread("com.velvora.app.datax.gci.deductacc.thread.ConsultReportThread");
			if(errorThreadNumber>0){//多线程计算过程中存在未知异常
		        throw new Exception("报表"+errorThreadNumber+"个线程出现异常，请检查日志！");
		     }
			logger.info("大数正常贷款余额数据日切片报表执行完成......");
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}
	}
	
}
