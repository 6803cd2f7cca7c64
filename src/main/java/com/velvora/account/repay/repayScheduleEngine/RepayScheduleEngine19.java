/*
 * Abstract base for schedule types that pay a fixed planned amount: the period amount is the
 * loan's month pay rounded to two decimals and floored at zero, with repayment amount type "1".
 */
package com.velvora.account.repay.repayScheduleEngine;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.util.NumberTools;

/**
 * 还款计划生成类 <p>
 * 当期还款金额取月计划还款额
 *
 */
public abstract class RepayScheduleEngine19 extends BasicRepayScheduleEngine {

	/**
	 * 返回当期还款金额 
	 * @param cl           贷款台账对象
	 */
	@Override
	public double calRepaymentAmount(LoanBalance cl) throws LoanException,Exception {
		double dPayPlan = cl.getMonthPay();//月计划还款额
		dPayPlan = NumberTools.round(dPayPlan,2);
		if(dPayPlan<0) dPayPlan=0;
		return dPayPlan;
	}
	
	public String getRepayAmountType(){
		return "1";
	}
}
