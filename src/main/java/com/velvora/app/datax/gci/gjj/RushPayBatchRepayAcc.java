/*
 * Batch unit that posts ordinary repayment and prepayment entries for deductDate, with auto-commit
 * off during the postings, then refreshes the ledger summary table.
 */
package com.velvora.app.datax.gci.gjj;

import com.velvora.account.Deal.TransAheadPay;
import com.velvora.account.Deal.TransPay;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.app.datax.gci.CommonExecuteUnit;

/** 功能描述: 冲还贷一般还款,提前还款
 */
public class RushPayBatchRepayAcc extends CommonExecuteUnit {
		
	public int execute() {
		
		try {
			// 调用公共模块,返回skip 说明不用本次运行
            if (super.init().equalsIgnoreCase("skip")) return 1;

            // Auto-commit stays off across the three posting calls. Under JDBC, switching it back
            // on afterwards commits their pending work, while an exception skips that switch.
            connection.setAutoCommit(false);//将自动提交设置为false(一段事务处理完才提交)
        	logger.info("开始冲还贷一般还款记账......");
			TransPay pay = new TransPay(); 
			// Ordinary repayment is posted, then the reversal posting for the same code, then
			// prepayment under a second code, all on the same connection.
			pay.BatchPayAcc("2001",deductDate,"40",connection);
			//冲还贷一般还款记账
			pay.BatchRushPayAcc("2001",deductDate,connection);
			logger.info("冲还贷一般还款记账完成！");
			
			logger.info("开始冲还贷提前还款记账......");
			TransAheadPay aheadpay = new TransAheadPay(); 
			aheadpay.BatchAheadPayAcc("2002",deductDate,"40",connection);
			logger.info("冲还贷提前还款记账完成！");
			//恢复自动提交
			connection.setAutoCommit(true);
			//更新台账汇总表
        	UpdateLedgerGeneral.BatchLedgerGeneral(connection);
        	
			//处理成功后,重置该子模块状态，记录运行结果
			unitStatus = 1;
			clearResource();
			return unitStatus;
			
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus; //设置状态为失败返回，用来通知主层，中断流程
		}
	}
}
