/*
 * Runs management-fee amortisation: it sizes and starts ConsultAgvFeeAmoutThread workers and fails
 * if any thread errored, otherwise refreshing the general ledger. On failure it sends mail and
 * message notices and returns 2.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.app.datax.gci.CommonExecuteUnit;

/**
 *
 * 管理费摊销
 */
public class BatchAgvFeeAmout extends CommonExecuteUnit {

	public int execute() {
		try {
			if(super.init().equalsIgnoreCase("skip")) return 1;
			logger.info("开始管理摊销......");
			calcThreadNum();
			multiThread("com.velvora.app.datax.gci.deductacc.thread.ConsultAgvFeeAmoutThread");
			// The ledger refresh runs only when every thread finished without error.
			if(errorThreadNumber > 0) throw new Exception("计提"+errorThreadNumber+"个线程出现异常，请检查日志！");
			UpdateLedgerGeneral.BatchLedgerGeneral(connection);
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			// Notice failures are only printed, so the status is still 2.
			try {
				sendMail(deductDate, getName()+"【"+getDescribe()+"】", e.getMessage());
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
