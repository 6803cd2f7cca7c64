/*
 * Single-payment schedule: the whole normal balance and all interest fall due in one term on the
 * maturity date. getRepaymentSchedule builds that one schedule row and then rolls the loan balance
 * forward, moving the principal into the overdue balance and clearing the normal balance and the
 * accumulated interest base.
 */
package com.velvora.account.repay.repayScheduleEngine;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.repay.jbo.RepaymentSchedule;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.NumberTools;

/**
 * 一次还本付息，到期日为贷款到期日<p>
 */
public class RepayScheduleEngine11 extends BasicRepayScheduleEngine{

	/**
	 * 返回当期还款金额 
	 * @param cl           贷款台账对象
	 */
	public double calRepaymentAmount(LoanBalance cl)throws LoanException,Exception{
		return 0;
	}//end method
	//将积数利息与本期应还利息加在一起,生成还款计划
	public RepaymentSchedule getRepaymentSchedule(LoanBalance cl)throws Exception{
	    RepaymentSchedule rs= new RepaymentSchedule();
	    //当期还款本金以正常余额计算
	    double dPeriodPayCorpus=cl.getNormalBalance();
	    // A negative balance is treated as no principal due.
	    if(dPeriodPayCorpus<0) dPeriodPayCorpus=0;
	    
	    String dNextPayDate=cl.getNextPayDate();
	    //如果业务到期,取到期日作为结束日
	    if(dNextPayDate.compareTo(cl.getMaturityDate())>0){
	    	dNextPayDate=cl.getMaturityDate();
	    }
	    
	    int iSeqNo = cl.getSTerm();
	    //置还款日期（应还款日）
	    String dLastPayDate=dNextPayDate;
	    
	    // The schedule keeps the old last interest date; the loan's field is then replaced with
	    // calcDayInteDate before the loan is passed to the interest call.
	    rs.setInteDate(cl.getLastInteDate());
	    //积数利息
	    double InteSum=0;
	    // The accumulated interest base is divided by 10000 and rounded to two decimals, so a base
	    // of 50000 adds 5.00 to the period interest.
	    InteSum= NumberTools.round(cl.getAccordInteBase() / 10000,2);
	    cl.setLastInteDate(cl.getCalcDayInteDate());
	    double dPayInte=InteSum+CalInterest.getInterest(cl, "0", dPeriodPayCorpus, dLastPayDate);
	    	    
	    //置还款计划应还本金与利息在，应还款期次
	    rs.setSeqID(iSeqNo);
	    rs.setRepaymentDate(dLastPayDate);
	    rs.setRepayCorpus(dPeriodPayCorpus);
	    rs.setRepayInterest(dPayInte); 
	    rs.setRepayAmount(dPeriodPayCorpus+dPayInte);
	    
	    rs.setCorpusAmount(0.0);
	    rs.setRemark("正常还款");
	    
	    //设置贷款台账期数
	    cl.setSTerm(iSeqNo+1);
	    //设置贷款台账上次计息日期
	    cl.setLastInteDate(dLastPayDate);
	    
	    //设置贷款台账下次应归还日期
	    cl.setNextPayDate(calNextPayDate(cl));
	    //积数清零
	    cl.setAccordInteBase(0);
	    //正常余额清零
	    cl.setNormalBalance(0);
	    //设置贷款台账逾期货款余额
	    cl.setOverDueBalance(cl.getOverDueBalance()+dPeriodPayCorpus);
	    //设置本期应收利息
	    cl.setPayInte(dPayInte);
	    return rs;
	}
	/**
	 * 计算还款期数   
	 * @param cl           贷款台账对象
	 */
	public final int calCTerm(LoanBalance cl) throws LoanException,Exception{
		return 1;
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
		String dRetDate = cl.getMaturityDate();	
		return dRetDate;
	}
}
