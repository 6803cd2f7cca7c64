/*
 * Entry unit for the automatic third-party batch deduction. After the shared init it sizes the
 * thread count, runs YSBatchAutoTaskProcess.autoPay with deductDate and the connection, restores
 * auto-commit and returns 1; a 'skip' init returns 1 at once, and any exception returns 0.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;

/**
 * 银盛第三方自动批扣任务入口
 * 
**/
public class YSBatchAutoTaskEntrance extends CommonExecuteUnit  {
	
	@Override
	public int execute() {

		try {
			//初始化前置条件
			String sFlag = super.init() ;
			if(sFlag.equalsIgnoreCase("skip")){
				return 1 ;
			}
			logger.info("银盛批扣开始......");
			//确定执行此批次的运行线程数
			calcThreadNum() ;
			
			//执行单元主体逻辑
			YSBatchAutoTaskProcess proc = new YSBatchAutoTaskProcess() ;
			proc.autoPay(deductDate,connection);
			logger.info("银盛：第三方自动扣款结束！");			
			//恢复自动提交
			connection.setAutoCommit(true);
			
			//设置执行状态为成功
			unitStatus = 1;	
			
			//清理资源
			clearResource() ;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		
		return unitStatus ;					
		
	}

}
