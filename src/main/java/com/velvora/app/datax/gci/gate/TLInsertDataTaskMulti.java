/*
 * Starts TLInsertDataTaskThread workers through multiThread after init(), turns any failed-thread
 * count into an exception, and turns auto-commit back on before reporting 1.
 */
package com.velvora.app.datax.gci.gate;

import com.velvora.app.datax.gci.CommonExecuteUnit;

public class TLInsertDataTaskMulti extends CommonExecuteUnit {

	@Override
	public int execute() {
		try {
			String result = super.init();
			if (result.equalsIgnoreCase("skip"))
				return 1;
			

			logger.info("通联批扣生成扣款明细开始......");
			calcThreadNum();

			multiThread("com.velvora.app.datax.gci.gate.TLInsertDataTaskThread");

			if (errorThreadNumber > 0) {
				throw new Exception("通联：生成扣款明细" + errorThreadNumber
						+ "个线程出现异常，请检查日志！");
			}
            logger.info("通联：生成扣款明细结束！");
			connection.setAutoCommit(true);
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			// Failures print the trace and return 0; unitStatus is not set and no mail is sent.
			e.printStackTrace();
			return 0;
		}
	}
}
