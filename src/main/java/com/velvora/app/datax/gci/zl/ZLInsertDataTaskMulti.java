/*
 * Runs the ZL deduction-detail step by handing the ZLInsertDataTaskThread class name to the
 * inherited multi-thread runner after init and calcThreadNum; it returns 1 on skip or success and
 * 0 otherwise.
 */
package com.velvora.app.datax.gci.zl;

import com.velvora.app.datax.gci.CommonExecuteUnit;

public class ZLInsertDataTaskMulti extends CommonExecuteUnit{

	
	@Override
	public int execute() {
		
		try {
			
			if (super.init().equalsIgnoreCase("skip")){
                return 1;
            }
			
			logger.info("证联批扣生成扣款明细开始......");
			calcThreadNum();
			multiThread("com.velvora.app.datax.gci.zl.ZLInsertDataTaskThread");
			
			// This exception is caught by the catch below, so a failed thread makes execute return
			// 0 rather than propagate.
			if (errorThreadNumber>0){
	            throw new Exception("证联：生成扣款明细" + errorThreadNumber + "个线程出现异常，请检查日志！");
	        }
	        else {
	        	logger.info("证联：生成扣款明细结束！");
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
