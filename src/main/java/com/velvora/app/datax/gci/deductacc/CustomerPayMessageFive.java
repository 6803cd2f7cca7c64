/*
 * Sends five-day payment reminders. It takes a window from the deduct date to five days later and
 * hands it, with "5" and this unit's connection, to QueryPayCustomer.BatchQuery. The status is 1
 * on success or skip and 2 on any exception.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.util.DateTools;
import com.velvora.app.datax.gci.CommonExecuteUnit;

/**
 * 	提前5天发送短信
 */
public class CustomerPayMessageFive extends CommonExecuteUnit {

	@Override
	public int execute() {
		try {
			if (init().equalsIgnoreCase("skip")) {
				return 1;
			}
			logger.info("\u5f00\u59cb\u6267\u884c\u4e94\u65e5\u77ed\u4fe1\u63d0\u9192...");
			String startDate=deductDate;
			// The window end is the deduct date moved forward by five units of "D".
			String endDate = DateTools.getRelativeDate(startDate, "D", 5);
			//经过QueryPayCustomer 查询，并待发送
			QueryPayCustomer query=new QueryPayCustomer();      
			query.BatchQuery(startDate, endDate, "5", this.connection);
			logger.info("\u6267\u884c\u4e94\u65e5\u77ed\u4fe1\u63d0\u9192\u5904\u7406\u5b8c\u6bd5\uff01");
			unitStatus = 1;
			this.clearResource();
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2; //执行异常
			this.clearResource();
		}
		
		return unitStatus;
	}

}
