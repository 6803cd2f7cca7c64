/*
 * Runs only the unit's init. Returns 1 on skip, 2 if init throws, and otherwise the current
 * unitStatus unchanged.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;

public class BatchRepayAcc2 extends CommonExecuteUnit {
	
	public int execute() {
		try {		
			if(super.init().equalsIgnoreCase("skip")){
				return 1;
			}
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}
		return unitStatus;
	}
}
