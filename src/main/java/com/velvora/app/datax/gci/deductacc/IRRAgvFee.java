/*
 * Amortizes IRR fees for existing data. After init, where a skip returns 1, it hands the fixed
 * code "7003", the accounting date and the shared connection to IRRTransPay.BatchPayAvgLF. It
 * returns 1 when that call completes and 2 on any exception.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;

/**
 * 用于处理存量数据的IRR费用摊销
 */
public class IRRAgvFee extends CommonExecuteUnit {
	private int commitNum = 0;
	
	
	/**
	 * 主方法
	 */
	@Override
	public int execute() {		
		try{
			//初始化参数
			String sDealStatus = super.init();
			if (sDealStatus.equalsIgnoreCase("skip")) {
	            return 1;
	        }		
			
			logger.info("开始处理存量数据的IRR费用摊销......");
			new IRRTransPay().BatchPayAvgLF("7003", deductDate, connection);			
			logger.info("更新存量数据的IRR还款计划完成！");
				
			unitStatus = 1;
			clearResource();
			return unitStatus;
		}catch(Exception e){
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}
	}	
}
