/*
 * Reads SerialNo and LineID and returns, unchanged, the string that
 * CalculationTools.getCountAndBusinessSum builds from them on the caller's transaction.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.account.util.CalculationTools;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CalculationCountAndSum extends Bizlet {
	
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String) this.getAttribute("SerialNo");//申请流水号
		String sLineID = (String) this.getAttribute("LineID");    //额度编号
		
		CalculationTools calculationTools = new CalculationTools();
		String sCountAndSum = calculationTools.getCountAndBusinessSum(Sqlca, sSerialNo, sLineID);
		
		return sCountAndSum;
	}

}
