/*
 * Posts early repayments by running the scheduler batch for transaction code "2002" on deductDate
 * through the inherited connection, then refreshes the general ledger. It returns 1 on success or
 * 2 on any exception, clearing resources either way.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.app.datax.gci.CommonExecuteUnit;

/**
 * 
 * 提前还款记账
 *
 */
public class BatchAheadRepayAcc extends CommonExecuteUnit{

	public int execute() {
		try {
			if(super.init().equalsIgnoreCase("skip")) return 1;
			TransScheduler transScheduler = new TransScheduler(connection);			
			logger.info("开始批量提前还款记账......");
			transScheduler.BatchTransScheduler("2002", this.deductDate);
			logger.info("批量提前还款记账完成！");
			// Runs only after the scheduler batch returns without an exception.
			UpdateLedgerGeneral.BatchLedgerGeneral(connection);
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
