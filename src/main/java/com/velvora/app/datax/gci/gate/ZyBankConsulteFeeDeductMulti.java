/*
 * Batch unit that returns 1 when init reports skip, otherwise runs ZyBankConsulteFeeDeductThread
 * across the computed thread count, then restores autocommit and returns unitStatus 1.
 */
package com.velvora.app.datax.gci.gate;

import com.velvora.app.datax.gci.CommonExecuteUnit;

public class ZyBankConsulteFeeDeductMulti extends CommonExecuteUnit{
	public int execute(){
		try {
			String status = super.init();
			if(status.equalsIgnoreCase("skip")) {
				return 1;
			}
			
			logger.info("中原银行咨询费扣款开始......");
			
			calcThreadNum();
			
			multiThread("com.velvora.app.datax.gci.gate.ZyBankConsulteFeeDeductThread");
			
			// Any thread reporting status 2 turns into this exception, and the method returns 0.
			if(errorThreadNumber > 0) {
				throw new Exception("中原银行咨询费扣款" + errorThreadNumber + "个线程出现异常，请检查日志！");
			}
			
			logger.info("中原银行咨询费扣款结束！");
			
			connection.setAutoCommit(true);
			
			unitStatus = 1;
			
			clearResource();
		} catch(Exception e) {
			System.out.println("中原银行咨询费扣款异常:"+e);
			return 0;
		}
		
		return unitStatus;
	}
}
