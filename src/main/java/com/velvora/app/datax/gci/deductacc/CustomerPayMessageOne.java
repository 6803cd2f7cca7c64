/*
 * Runs the one-day payment reminder step of a batch. Unless init reports skip, it takes the range
 * from the deduction date to one day later and hands it to QueryPayCustomer with tag "1" and the
 * shared connection. It returns 1 on success and 2 on any exception.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.util.DateTools;
import com.velvora.app.datax.gci.CommonExecuteUnit;

public class CustomerPayMessageOne extends CommonExecuteUnit {
	public int execute() {
		try {
			// A skip returns 1 at once, without running the query or calling clearResource.
			if(super.init().equalsIgnoreCase("skip")){
				return 1;
			}
			logger.info("开始执行一日短信提醒...");
			//N天后的日期
			String sEndDate = DateTools.getRelativeDate(deductDate, "D", 1);
			//调用压缩版查询待提醒客户的方法
			new QueryPayCustomer().BatchQuery(deductDate,sEndDate,"1",connection);
			logger.info("一日短信提醒处理完毕！");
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
