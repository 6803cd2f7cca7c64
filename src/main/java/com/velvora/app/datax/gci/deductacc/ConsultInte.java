/*
 * Runs interest, penalty, compound-interest and fund-occupation accrual on the ConsultInteThread
 * workers. If any worker failed, it aborts with an exception that mails and messages an alert and
 * returns 2. Only after all workers succeed does it rebuild the ledger summary table through
 * UpdateLedgerGeneral.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.app.datax.gci.CommonExecuteUnit;

/**
 * 计提贷款利息、罚息、复利、资金占用费
 */

public class ConsultInte extends CommonExecuteUnit{

	public int execute() {

		try {
			//基础类检查，判断跳批日、节假日、调度清单
			if(super.init().equalsIgnoreCase("skip"))return 1;
			logger.info("开始计提贷款利息、罚息、复利、资金占用费......");
			
			//计提
			calcThreadNum();
			multiThread("com.velvora.app.datax.gci.deductacc.thread.ConsultInteThread");
			if(errorThreadNumber>0){//多线程计算过程中存在未知异常
		        throw new Exception("计提"+errorThreadNumber+"个线程出现异常，请检查日志！");
		     }
			//更新贷款台账统计信息表
			UpdateLedgerGeneral.BatchLedgerGeneral(connection);
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			try {
				sendMail(super.deductDate, super.getName()+"【"+super.getDescribe()+"】", e.getMessage());
				sendMasage();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}
	}
}
