/*
 * Computes the basic related-loan sum as the smallest of three amounts: monthly payment times the
 * RELALOANMONTHPAYRATE multiple, issued sum times RELALOANBUSINESSSUMRATE percent, and the sheet
 * amount. Unlike the advance rule, it applies no balance or limit gates.
 */
package com.velvora.account.listParameter;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.script.ScriptObject;

/**
 * 关联贷款基础策略
 * 1.最高核定金额=min{关联贷款月还款额*倍数,关联贷款发放额*比例,申请表中金额}
 */
public class EngineRelaLoanBasic extends ListCountExcuteUnit {

	/**
	 * 规则计数算法
	 */
	protected double calcHighestBusinessSum(Transaction sqlca,ObjectBean objectBean, ScriptObject sc)throws Exception 
	{
		double BusinessSumInSheet = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "BusinessSumInSheet"));//申请表中的金额
		double RelaLoanMonthPay = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "RelaLoanMonthPay"));//关联最高月还款额
		double RelaLoanBusinessSum = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "RelaLoanBusinessSum"));//近一年关联最高发放额
		
		double RELALOANMONTHPAYSum = RelaLoanMonthPay*getPrice(sc, "RELALOANMONTHPAYRATE");
		printDebug("按倍数计算", "关联贷款月还款额额度", RELALOANMONTHPAYSum,null);
		double RELALOANBUSINESSSUM = RelaLoanBusinessSum*getPrice(sc, "RELALOANBUSINESSSUMRATE")/100;
		printDebug("按倍数计算", "关联贷款发放额额度", RELALOANBUSINESSSUM,null);
		double MinRelaSum = Math.min(RELALOANMONTHPAYSum,RELALOANBUSINESSSUM);
		
		printDebug("按倍数计算", "最大核定金额", MinRelaSum,null);
		// Example: payment 5000 at multiple 20 gives 100000, and issued 300000 at 40 gives 120000.
		// A sheet amount of 90000 then makes the result 90000, while the debug line shows 100000,
		// the value before the sheet cap.
		return Math.min(MinRelaSum, BusinessSumInSheet);
	}
}
