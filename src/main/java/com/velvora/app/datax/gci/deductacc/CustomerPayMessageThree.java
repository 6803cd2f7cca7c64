/*
 * Runs the three-day payment reminder step. It passes the deduction date, the date three days
 * later and tag "3" to QueryPayCustomer on the shared connection. It returns 1 on success or skip,
 * and 2 on any exception, releasing resources except on skip.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.util.DateTools;
import com.velvora.app.datax.gci.CommonExecuteUnit;

public class CustomerPayMessageThree extends CommonExecuteUnit {
	public int execute() {
		try {
			if(super.init().equalsIgnoreCase("skip")){
				return 1;
			}
			logger.info("开始执行三日短信提醒...");
			//N天后的日期
			String sEndDate = DateTools.getRelativeDate(deductDate, "D", 3);
			//调用压缩版查询待提醒客户的方法
			new QueryPayCustomer().BatchQuery(deductDate,sEndDate,"3",connection);
			logger.info("执行三日短信提醒处理完毕！");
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
