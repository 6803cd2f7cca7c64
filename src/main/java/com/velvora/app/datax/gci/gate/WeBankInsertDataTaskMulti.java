/*
 * Runs WeBankInsertDataTaskThread over worker threads after init and calcThreadNum. It returns 1
 * on skip or success and 0 when any thread failed.
 */
package com.velvora.app.datax.gci.gate;

import com.velvora.app.datax.gci.CommonExecuteUnit;

public class WeBankInsertDataTaskMulti extends CommonExecuteUnit {
	@Override
	public int execute(){
		try {
			String checkResult = super.init();
			if (checkResult.equalsIgnoreCase("skip")) {//判断跳过标识
				return 1;
			}
			
			logger.info("微众批扣生成扣款明细开始......");
			this.calcThreadNum();
			this.multiThread("com.velvora.app.datax.gci.gate.WeBankInsertDataTaskThread");
			
			if (errorThreadNumber > 0) {
				throw new Exception("微众：生成扣款明细" + (errorThreadNumber) + "个线程出现异常，请检查日志！");
			}
			logger.info("微众：生成扣款明细结束！");
			
			connection.setAutoCommit(true);
			this.unitStatus = 1;
			this.clearResource();
			return this.unitStatus;	
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The failed-thread exception thrown above is printed here along with any other exception,
		// and the method returns 0.
		return 0;
	}
}
