/*
 * Quarterly schedule rules with due dates on the 21st of March, June, September and December.
 * Dates are treated as strings whose characters 5 to 10 hold MM/dd, so each quarter test compares
 * that slice as text and rebuilds the date from the first five characters. Neither method changes
 * the loan balance.
 */
package com.velvora.account.repay.repayScheduleEngine;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.util.DateTools;

/**
 * 贷款台账系统
 * 还款计划生成类
 * 按季还款，还款日为每季末月21日<p>
 */
public class RepayScheduleEngine10 extends BasicRepayScheduleEngine {

	/**
	 * 返回当期还款金额 
	 * @param cl           贷款台账对象
	 */
	public double calRepaymentAmount(LoanBalance cl)throws LoanException,Exception{
		return 0;
	}//end method
	
	/**
	 * 计算还款期数   
	 * @param cl           贷款台账对象
	 */
	public final int calCTerm(LoanBalance cl) throws LoanException,Exception{
		String sNextPayDate = cl.getNextPayDate();//下次还款日
		String sMaturityDate=cl.getCalcMaturityDate();//贷款计算用结束日期
		// Falls back to the contractual maturity date when no calculation end date is set.
		if(sMaturityDate==null||"".equals(sMaturityDate)){
			sMaturityDate=cl.getMaturityDate();}//贷款到期日
		
		//折算成季初日期……为了计算季数
		if(sNextPayDate.substring(5, 10).compareTo("03/21")<0){
			sNextPayDate=DateTools.getRelativeDate(sNextPayDate,"M",-12).substring(0,5)+"12/21";
		}else if(sNextPayDate.substring(5, 10).compareTo("06/21")<0){
			sNextPayDate=sNextPayDate.substring(0,5)+"03/21";
		}else if(sNextPayDate.substring(5, 10).compareTo("09/21")<0){
			sNextPayDate=sNextPayDate.substring(0,5)+"06/21";
		}else if(sNextPayDate.substring(5, 10).compareTo("12/21")<0){
			sNextPayDate =sNextPayDate.substring(0,5)+"09/21";
			}else{
				sNextPayDate =sNextPayDate.substring(0,5)+"12/21";
			}
		//到期日向后对齐到季末月21日
		if(sMaturityDate.substring(5, 10).compareTo("12/21")>0){
			sMaturityDate=DateTools.getRelativeDate(sMaturityDate,"M", 12).substring(0, 5)+"03/21";
		}else if(sMaturityDate.substring(5, 10).compareTo("09/21")>0){
			sMaturityDate=sMaturityDate.substring(0, 5)+"12/21";
		}else if(sMaturityDate.substring(5, 10).compareTo("06/21")>0){
			sMaturityDate=sMaturityDate.substring(0, 5)+"09/21";
		}else if(sMaturityDate.substring(5, 10).compareTo("03/21")>0){
			sMaturityDate=sMaturityDate.substring(0, 5)+"06/21";
		}else{
			sMaturityDate=sMaturityDate.substring(0, 5)+"03/21";
		}
        // With both ends on quarter dates, a 12-month gap gives 12/3+1 = 5 terms.
        return DateTools.getMonths(sNextPayDate,sMaturityDate)/3+1;        
	}//end method

	/**
	 * 业务规则定义:返回当前贷款的 ———— 还款金额类型
	 */
	public String getRepayAmountType(){
		return "0";
	}
	
	/**
	 * 计算本期到期日 
	 */
	public String calNextPayDate(LoanBalance cl)throws LoanException,Exception{
		String retDate = "";
		//业务流水写入还款日转成季末日
		
		String date = cl.getLastInteDate();//起始日
		// Rounds strictly forward, so 2024/03/21 yields 2024/06/21 and dates from 12/21 on move to
		// 03/21 of the next year.
		if(date.substring(5,10).compareTo("03/21")<0){
			date=date.substring(0,5)+"03/21" ;		
		}else if(date.substring(5, 10).compareTo("06/21")<0){
			date=date.substring(0,5)+"06/21";
		}else if(date.substring(5, 10).compareTo("09/21")<0){
			date=date.substring(0,5)+"09/21";
		}else if(date.substring(5, 10).compareTo("12/21")<0){
			date=date.substring(0,5)+"12/21";
		}else{
			date=DateTools.getRelativeDate(date,"M",1).substring(0,5)+"03/21";
		}
		
		//假设业务还款日期与季末日相同时,还款日期不变
			
		//如果有业务流水写入的还款日期如果还款日期小于季末日,将业务流水还款日写入还款日期
		if (cl.getDisDate()!=null &&!cl.getDisDate().equals("")&&cl.getDisDate().compareTo(date)<0 && cl.getDisDate().compareTo(cl.getLastInteDate())>0) {
			if(cl.getDisDate().compareTo(date)<0){
				date=cl.getDisDate();
			}
		}
		if(date.compareTo(cl.getMaturityDate())>0) date = cl.getMaturityDate();
		retDate = date;
		
		return retDate;
	}
}
