/*
 * Rebuilds the overdue report: it truncates BatchOverdueReport and commits, then calls
 * calcThreadNum and multiThread with BatchOverdueTreads, whose workers each fill one slice.
 * Returns 1 on success or skip, and 2 if any worker failed or a step threw.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;

import java.sql.PreparedStatement;

/**
 * 逾期报表
 * 
 * 
 */

public class BatchOverdueTread extends CommonExecuteUnit {

	@SuppressWarnings("deprecation")
	public int execute() {
		try {
			
			if(super.init().equalsIgnoreCase("skip")){
				return 1;
			}
			
			
			logger.info("开始逾期报表......");
			PreparedStatement ps =null;
			ps = connection.prepareStatement(" truncate table BatchOverdueReport ");
			ps.execute();
			ps.close();
			connection.commit();
			
			calcThreadNum();
			
			multiThread("com.velvora.app.datax.gci.deductacc.BatchOverdueTreads");

			if (errorThreadNumber > 0) {
				throw new Exception("逾期报表"+errorThreadNumber+"个线程出现异常，请检查日志！");
			}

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
