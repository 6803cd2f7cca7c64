/*
 * Returns a member's credit balance under a credit agreement as money text. run takes the
 * agreement serial number, or an empty string when it is absent, and passes it to
 * CalcBalance.calcCreditBalance. That call's CycleSum attribute is converted to a double and then
 * to money.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.logicCheck.CalcBalance;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * <p>Title: 根据授信协议计算成员的授信余额</p>
 * 
 * <p>Description: 根据授信协议计算成员的授信余额</p>
 */
public class AccCalcBalance extends Bizlet {
	
	public Object run(Transaction Sqlca) throws Exception {
		//获得参数：协议流水号
		String sContractSerialNo = (String)this.getAttribute("sContractSerialNo");
		//为null时置为空串
		if(sContractSerialNo==null) sContractSerialNo = "";
		//成员授信额度总额
		Double dCycleSum = 0.0;
		dCycleSum = DataConvert.toDouble((String)CalcBalance.calcCreditBalance(sContractSerialNo, Sqlca.conn).getAttribute("CycleSum"));
		return DataConvert.toMoney(dCycleSum);
	}
}
