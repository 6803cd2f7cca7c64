/*
 * Computes the related-loan advance sum as the smallest of three amounts: monthly payment times
 * RELALOANMONTHPAYRATE, issued sum times RELALOANBUSINESSSUMRATE percent, and the sheet amount.
 * Two gates return 0 instead. One fires when the guarantee balance exceeds the issued sum. The
 * other fires when the result exceeds current limit times RELALOANDETERMINRATE percent minus that
 * balance.
 */
package com.velvora.account.listParameter;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.script.ScriptObject;

/**
 * 关联贷款提前额度
 * 1.最高核定金额=min{关联贷款月还款额*倍数,关联贷款发放额*比例,申请表中金额}
 * 2.贷款担保余额大于关联贷款发放额时不可办理
 * 3.核定金额超过当前额度*比例-贷款担保余额时不可办理
 */
public class EngineRelaLoanAdv extends ListCountExcuteUnit {

	/**
	 * 规则计数算法
	 */
	protected double calcHighestBusinessSum(Transaction sqlca,ObjectBean objectBean, ScriptObject sc)throws Exception 
	{
		double BusinessSumInSheet = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "BusinessSumInSheet"));//申请表中的金额
		double RelaLoanMonthPay = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "RelaLoanMonthPay"));//关联最高月还款额
		double RelaLoanBusinessSum = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "RelaLoanBusinessSum"));//近一年关联最高发放额
		double RelaLoanBalance = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "RelaLoanBalance"));//贷款担保余额
		double RelaLoanDetermin = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "RelaLoanDetermin"));//当前额度
		
		if(RelaLoanBalance>RelaLoanBusinessSum)return 0d;
		
		// The monthly-payment rate is a plain multiple with no /100, unlike the other two rates
		// here.
		double RELALOANMONTHPAYSum = RelaLoanMonthPay*getPrice(sc, "RELALOANMONTHPAYRATE");
		printDebug("按倍数计算", "关联贷款月还款额额度", RELALOANMONTHPAYSum,null);
		double RELALOANBUSINESSSUM = RelaLoanBusinessSum*getPrice(sc, "RELALOANBUSINESSSUMRATE")/100;
		printDebug("按倍数计算", "关联贷款发放额额度", RELALOANBUSINESSSUM,null);
		double MinRelaSum = Math.min(RELALOANMONTHPAYSum,RELALOANBUSINESSSUM);
		
		printDebug("按倍数计算", "最大核定金额", MinRelaSum,null);
		MinRelaSum = Math.min(MinRelaSum, BusinessSumInSheet);
		
		// Example: a limit of 500000 at 80 gives 400000, and subtracting a balance of 100000
		// leaves 300000. A result of 320000 then yields 0, while 250000 is returned as is. A
		// result exactly equal to the remaining room is allowed.
		if(MinRelaSum>RelaLoanDetermin*getPrice(sc, "RELALOANDETERMINRATE")/100-RelaLoanBalance)return 0d;
		else return MinRelaSum;
	}
}
