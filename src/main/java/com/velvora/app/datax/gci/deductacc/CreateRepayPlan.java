/*
 * Empties the Repay_Plan and PreDeduct_Data tables through the database procedure
 * dbmgr.truncate_table, then generates repayment plans with worker threads started by multiThread.
 * If any worker thread fails, that count is turned into an exception, so the unit reports status 2
 * instead of 1.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;

import java.sql.PreparedStatement;

public class CreateRepayPlan extends CommonExecuteUnit {
	
	public int execute(){
		try {
			if(init().equalsIgnoreCase("skip"))return 1;
			logger.info("\u5f00\u59cb\u6e05\u7a7a\u8fd8\u6b3e\u8ba1\u5212\u8868Repay_Plan\u6570\u636e\u5b8c\u6210..... ");
			// This runs before the worker threads start, so they begin with both tables empty.
			String sql=" call dbmgr.truncate_table ('RCPMDATA','Repay_Plan') ";
			PreparedStatement ps = connection.prepareStatement(sql);
			ps.execute();
			logger.info("\u6e05\u7a7a\u8fd8\u6b3e\u8ba1\u5212\u8868Repay_Plan\u6570\u636e\u5b8c\u6210! ");
			//清空预处理数据表
			sql = "  call dbmgr.truncate_table ('RCPMDATA','PreDeduct_Data') ";
			logger.info("\u6e05\u7a7a PreDeduct_Data:sql=" + sql);
			ps=this.connection.prepareStatement(sql);
			ps.execute();
			ps.close();
			logger.info("\u6e05\u7a7aPreDeduct_Data\u6570\u636e\u5b8c\u6210 ");
			
			logger.info("\u5f00\u59cb\u6279\u91cf\u751f\u6210\u8fd8\u6b3e\u8ba1\u5212....... ");
			//获取多线程配置
			calcThreadNum();
			//启动多个线程生成还款计划
			this.multiThread("com.velvora.app.datax.gci.deductacc.thread.CreateRepayPlanThread");
			// errorThreadNumber is read after multiThread returns; any nonzero count is thrown so
			// the catch block sets status 2.
			if(errorThreadNumber>0){
				throw new Exception("\u751f\u6210\u8fd8\u6b3e\u8ba1\u5212"+errorThreadNumber+"\u4e2a\u7ebf\u7a0b\u51fa\u73b0\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u65e5\u5fd7\uff01");
			}
			logger.info("\u6279\u91cf\u751f\u6210\u8fd8\u6b3e\u8ba1\u5212\u5b8c\u6210\uff01 ");
			unitStatus = 1;	//执行成功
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
