/*
 * Runs the ZL bookkeeping step by giving the ZLSerialTallyTaskThread class name to the inherited
 * multi-thread runner once init and calcThreadNum are done. It returns 1 on skip or when
 * errorThreadNumber is 0, and 0 when any thread failed or another exception was caught.
 */
package com.velvora.app.datax.gci.zl;

import com.velvora.app.datax.gci.CommonExecuteUnit;

public class ZLSerialTallyTaskMulti extends CommonExecuteUnit {
	@Override
	public int execute() {
		
		try {
			
			if (super.init().equalsIgnoreCase("skip")){
                return 1;
            }
			
			logger.info("证联记账开始......");
			calcThreadNum();
			multiThread("com.velvora.app.datax.gci.zl.ZLSerialTallyTaskThread");
			
			if (errorThreadNumber>0){
	            throw new Exception("证联记账" + errorThreadNumber + "个线程出现异常，请检查日志！");
	        }
	        else {
	        	logger.info("证联记账结束！");
	        	// 恢复自动提交
	        	connection.setAutoCommit(true);
		        this.unitStatus = 1;
	
		        clearResource();
	            return this.unitStatus;
	   		}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}
}
