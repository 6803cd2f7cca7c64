/*
 * Applies the day's pending loan balance changes. After init, which returns 1 on "skip",
 * UpdateLoanBalance is initialized on the shared connection and executeLoanChange runs with a SQL
 * filter fragment. It returns 1 on success and 2 on any exception, clearing resources on both
 * paths.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.change.UpdateLoanBalance;
import com.velvora.app.datax.gci.CommonExecuteUnit;

public class BatchChange extends CommonExecuteUnit {
	public int execute() {

		try {
			String returnValue = super.init();
			if(returnValue.equalsIgnoreCase("skip")){
				return 1;
			}
			Integer.parseInt(getProperty("commitNum", "1"));
			logger.info("开始批量更新...");
			UpdateLoanBalance.init(connection, 1);
			// The filter picks LoanBalance changes dated deductDate with change type other than
			// '100', limited to putouts whose loan_balance status is 0, 1, 4 or 5.
			UpdateLoanBalance.executeLoanChange(" and ChangeDate='" + deductDate + "' and ChangeType <>'100' and objectType = 'LoanBalance' and exists (select 1 from loan_balance lb where loan_change.objectno = lb.putoutno and lb.loanstatus in ('0','1','4','5'))", connection);
			logger.info("批量更新完成");
			this.unitStatus = 1;
			this.clearResource();
			return this.unitStatus;
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			this.unitStatus = 2;
			this.clearResource();
			return this.unitStatus;
		}

	}
}
