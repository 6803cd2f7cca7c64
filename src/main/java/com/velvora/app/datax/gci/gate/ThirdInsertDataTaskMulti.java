/*
 * After init(), runs ThirdInsertDataTaskThread workers through multiThread and turns any
 * failed-thread count into an exception. It then turns auto-commit back on and reports 1; a 'skip'
 * from init() also returns 1.
 */
package com.velvora.app.datax.gci.gate;

import com.velvora.app.datax.gci.CommonExecuteUnit;

public class ThirdInsertDataTaskMulti extends CommonExecuteUnit {
	

	@Override
	public int execute() {
		try {
			String result = super.init();
			if (result.equalsIgnoreCase("skip"))
				return 1;
			
			logger.info("证联NEW_ZL发往平台批扣生成扣款明细开始......");
			calcThreadNum();
			multiThread("com.velvora.app.datax.gci.gate.ThirdInsertDataTaskThread");

			if (errorThreadNumber > 0) {
				throw new Exception("证联NEW_ZL发往平台：生成扣款明细"
						+ errorThreadNumber + "个线程出现异常，请检查日志！");
			}

			logger.info("证联NEW_ZL发往平台：生成扣款明细结束！");
			connection.setAutoCommit(true);
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			// Errors print only the exception itself and return 0, with no mail and no stack
			// trace.
			System.out.println("ThirdInsertDataTaskMulti系统异常："+e);
		    return 0;
		}
	}
}
