/*
 * Equal-principal schedule that spreads the normal balance minus the held balance over the
 * remaining terms and charges one cycle of interest on the unpaid principal.
 */
package com.velvora.account.repay.repayScheduleEngine;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.repay.jbo.RepaymentPeriod;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.NumberTools;

/**
 * 贷款台账系统--还款计划生成类 <p> 
 * 每期还款本金 ＝（正常余额-锁定余额）/ 剩余期数 <p>
 */
public class RepayScheduleEngine2 extends BasicRepayScheduleEngine{
	/**
	 * 返回当期还款金额 
	 * @param cl           贷款台账对象
	 */
	public double calRepaymentAmount(LoanBalance cl)throws LoanException,Exception{
		// Return period code "3" yields no periodic principal.
		if("3".equals(cl.getReturnPeriod())){
			return 0;
		}
		double dNormalBalance = 0.00;//当前正常余额
		int iCTerm = 0;//还款期数
		int iSCTerm = 0;//起始期数
		dNormalBalance = cl.getNormalBalance()
				-cl.getHoldBalance();
		iCTerm = cl.getCTerm();
		iSCTerm = cl.getSCTerm();
		// Remaining terms count both ends: CTerm 12 and SCTerm 3 give 10, so 12000 normal and 2000
		// held pay 1000.00 per term.
		iCTerm = iCTerm - iSCTerm+1;//还款的期数
		if(iCTerm==0) iCTerm=1;
		return NumberTools.round(dNormalBalance/iCTerm,2);
	}//end method
	
	/**
	 * 业务规则定义:返回当前贷款的 ———— 还款金额类型
	 */
	public String getRepayAmountType(){
		return "0";
	}
	
	//根据计息方法 取利息
	public double getCycleInterest(LoanBalance cl,double sPeriodPayCorpus, double sPeriodUnpayCorpus) throws Exception{
		//还款周期
		RepaymentPeriod rp= RepayTypeConfig.getRepaymentPeriod(cl.getReturnPeriod());
		// Cycle interest is the unpaid principal times the rate per repayment cycle, rounded to
		// two decimals.
		return NumberTools.round(sPeriodUnpayCorpus*CalInterest.getCycleInterestRate(cl.getRateCode(), cl.getExecuteRate(), cl.getBaseDays(), rp), 2);
	}
}//end class
