/*
 * Books early interest on housing provident fund loans from the day after deductDate to that
 * month's end, with two batch calls on the shared connection, and returns status 1 on success or 2
 * on any exception.
 */
package com.velvora.app.datax.gci.gjj;

import com.velvora.account.Deal.ContinueTransDayInte;
import com.velvora.account.util.DateTools;
import com.velvora.app.datax.gci.CommonExecuteUnit;

public class GJJConsultInte extends CommonExecuteUnit {
	public int execute() {
		try {
			// 初始化
			if (super.init().equalsIgnoreCase("skip"))
				return 1;

			logger.info("开始公积金贷款提前结息");
			// 结息区间：扣款日次日至当月月末
			String inteLastdate = DateTools.getRelativeDate(deductDate, "D", 1);
			String inteDate = DateTools.getEndDateOfMonth(deductDate);

			ContinueTransDayInte inte = new ContinueTransDayInte();
			inte.BatchDayInteZTOB(inteLastdate, inteDate, connection);
			// Both batches share one interval, and a failure in the first skips this call and
			// returns 2.
			inte.BatchDayInteCTOB(inteLastdate, inteDate, connection);
			unitStatus = 1;
			logger.info("公积金贷款提前结息结束！");
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			// 设置状态
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}
	}
}
