/*
 * Books litigation fees for the deduction date: after init, one BatchRepayLegalFare runs four
 * steps in order on the unit's connection, which reset its serial counter, delete the previous
 * loan bills, load the fees and post them. Returns 1 on success or skip, and 2 on any exception.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.Deal.BatchRepayLegalFare;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.datax.gci.CommonExecuteUnit;

/**
 * 
 * 诉讼费自动记账
 */

public class BatchLegalFareDeal extends CommonExecuteUnit {
	
	public int execute() {
		try {
			if(super.init().equalsIgnoreCase("skip")){
				return 1;
			}
			SystemConfig.getBusinessDate(connection);
			logger.info("开始诉讼费记账...");
			BatchRepayLegalFare blf = new BatchRepayLegalFare();
			//变量初始化
			blf.initSerialCount(deductDate, connection);
			//删除临时表
			blf.delLoanBill(connection, deductDate);
			//诉讼费入表
			blf.initData(connection, deductDate);
			//记账
			blf.batchRepay(connection, deductDate);
			logger.info("诉讼费记账完成");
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
