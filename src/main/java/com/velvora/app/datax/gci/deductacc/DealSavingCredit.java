/*
 * Posts the monthly saving-credit finance income. Unless skipped, it runs TransScheduler for
 * transaction code "9002" on the deduction date over the shared connection. It returns 1 on
 * success and 2 on any exception.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.app.datax.gci.CommonExecuteUnit;

public class DealSavingCredit extends CommonExecuteUnit {
	
	public int execute() {
		try {
			if(super.init().equalsIgnoreCase("skip")){
				return 1;
			}
			logger.info("每月新存抵贷理财收益入账......");
			new TransScheduler(connection).BatchTransScheduler("9002",deductDate);
			logger.info("每月新存抵贷理财收益入账完成！");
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
