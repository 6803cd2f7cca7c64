/*
 * Runs the batch internal transfer as a scheduled unit: init may skip it with status 1, otherwise
 * TransScheduler processes the deduct date with code "3001" on the unit's connection.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.app.datax.gci.CommonExecuteUnit;

/**
 * 内转
 */
public class InnerTrans extends CommonExecuteUnit {

	/**
	 * 调度入口
	 */
	@Override
	public int execute() {
		try {
			String initMode = this.init();
			if (initMode.equalsIgnoreCase("skip")) {
				return 1;
			}
			logger.info("开始批量内转......");
			TransScheduler ts = new TransScheduler(connection);
			ts.BatchTransScheduler("3001",deductDate);
			unitStatus = 1;
			this.clearResource();
			return unitStatus;
		} catch (Exception e) {
			// Mail and message failures are only printed, so the unit still reports status 2 and
			// releases its resources.
			try{
				sendMail(deductDate, getName()+"【"+getDescribe()+"】", e.getMessage());
				this.sendMasage();
			}catch(Exception sendMsge){
				sendMsge.printStackTrace();
			}
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			this.clearResource();
			return unitStatus;
		}
	}
}
