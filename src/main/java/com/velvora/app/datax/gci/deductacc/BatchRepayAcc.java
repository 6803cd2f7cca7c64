/*
 * Posts repayments for the deduction date by running TransScheduler.BatchTransScheduler with code
 * "2301" on the unit's connection. Returns 1 on success or skip, and 2 on failure.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.app.datax.gci.CommonExecuteUnit;

public class BatchRepayAcc extends CommonExecuteUnit {
	
	public int execute() {
		try {		
						if(super.init().equalsIgnoreCase("skip")){
							return 1;
						}
			logger.info("开始廊坊垫付还款记账......");
			//还款记账
			new TransScheduler(connection).BatchTransScheduler("2301",deductDate);
			logger.info("廊坊垫付还款记账完成！");
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			// Notification errors are only printed, so a failed mail or message still ends with
			// status 2.
			try {
				sendMail(deductDate, getName()+"【"+getDescribe()+"】",e.getMessage());
				sendMasage();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}
	}
}
