/*
 * Holds the schedule logic the engines share. getRepaymentSchedule works out one period from a
 * LoanBalance and then moves that balance on to the next period, so each repeated call walks the
 * plan one period further. generateRepaymentSchedule repeats it up to a cut-off date. Subclasses
 * supply getRepayAmountType and calRepaymentAmount, and may override getCycleInterest and
 * getFactMAmt, which here hand their values back unchanged. Dates are yyyy/MM/dd-style strings
 * compared as text.
 */
package com.velvora.account.repay.repayScheduleEngine;

import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.entity.RateChange;
import com.velvora.account.exception.LoanException;
import com.velvora.account.repay.jbo.IRepayScheduleEngine;
import com.velvora.account.repay.jbo.RepaymentPeriod;
import com.velvora.account.repay.jbo.RepaymentSchedule;
import com.velvora.account.repay.jbo.RepaymentType;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public abstract class BasicRepayScheduleEngine implements IRepayScheduleEngine {
	/**
	 * 产生还款计划
	 */
	public ArrayList<RepaymentSchedule> generateRepaymentSchedule(LoanBalance balance,String sOutDate) throws Exception{
		ArrayList<RepaymentSchedule> rsList = new ArrayList<RepaymentSchedule>();
		//产生还款计划
		
		RepaymentSchedule repaySchedule;
		// The loop ends when no normal principal is left (null) or when a period's date falls
		// after sOutDate. A period dated exactly on sOutDate is kept. The period past the cut-off
		// has already advanced balance, though it is not added to the list.
		while(true){
			repaySchedule = getRepaymentSchedule(balance);
			if(repaySchedule == null){
				break;
			}
			if(DateTools.getDate(repaySchedule.getRepaymentDate()).after(DateTools.getDate(sOutDate))) break;
			rsList.add(repaySchedule);
		}
		return rsList;
	}
	
	public RepaymentSchedule getRepaymentSchedule(LoanBalance balance) throws Exception{
		// The normal balance is floored at zero, and a zero balance returns null, which is how
		// generateRepaymentSchedule knows the plan is over.
		double overdueBalance = balance.getNormalBalance();
		if(overdueBalance<0) overdueBalance = 0;
		if(overdueBalance==0) return null;

		double holdBalance = balance.getHoldBalance();	//保留金额
		if(holdBalance<0) {
			holdBalance = 0;
		}

		// The principal used for the cycle interest leaves out the held amount: a normal balance
		// of 10000 with 2000 held gives 8000.
		double normalBalance = overdueBalance - holdBalance;
		if(normalBalance<0) normalBalance = 0;

		String sPayDate = balance.getNextPayDate();
		if(sPayDate.compareTo(balance.getMaturityDate())>0) sPayDate = balance.getMaturityDate(); 
		int iCTerm = balance.getCTerm();//总期次
		int iSTerm = balance.getSTerm();//习惯上是本期期次
		int iSCTerm = balance.getSCTerm();//习惯上是剩余期次
		double monthPay = balance.getMonthPay();
		double totalSum = 0,interest = 0,corpus = 0,cycleInterest = 0,fact_SumMonthPay = 0;
		//获取利息金额
		if("20".equals(balance.getMainReturnType())){	//到期利随本清算法，只算一次利息
			interest = CalInterest.getInterest(balance, "0", balance.getBusinessSum(), sPayDate);
		}else{
			LoanBalance loanBalanceTmp = balance.clone();
			// This case covers a period from 30 or 31 January to the end of February where the day
			// of the last interest date equals getBeginDate. The start moves back to 29 January
			// unless a rate change falls inside the period. A rate change dated on the old start
			// is also moved to 29 January.
			if(((loanBalanceTmp.getLastInteDate().endsWith("01/30") || loanBalanceTmp.getLastInteDate().endsWith("01/31"))
					&& (loanBalanceTmp.getNextPayDate().endsWith("02/28") || loanBalanceTmp.getNextPayDate().endsWith("02/29"))
					) && loanBalanceTmp.getLastInteDate().substring(8).equals(loanBalanceTmp.getBeginDate())){
				LinkedHashMap<String, RateChange> lrHashMap = loanBalanceTmp.getLoanRateChangeHashMap();
				boolean bChangeDate = true;
				for(String rateDate :lrHashMap.keySet()){
					RateChange rc = lrHashMap.get(rateDate);
					if(rc.getChangeDate().equals(balance.getLastInteDate())) rc.setChangeDate(balance.getLastInteDate().substring(0,5)+"01/29");
					if(rc.getChangeDate().compareTo(balance.getLastInteDate())>0 && rc.getChangeDate().compareTo(balance.getNextPayDate())<=0) bChangeDate = false;
				}
				
				if(bChangeDate) loanBalanceTmp.setLastInteDate(balance.getLastInteDate().substring(0,5)+"01/29");
			}
			
			interest = CalInterest.getInterest(loanBalanceTmp, "0", overdueBalance, sPayDate);
		}
		
		//获取还款额。区分等额本金和等额本息
		
		 cycleInterest = getCycleInterest(balance, interest, normalBalance);
		// Type "0" pays monthPay as principal. Type "1" pays monthPay minus the cycle interest,
		// floored at zero: 1000 - 320.50 gives 679.50. Any other type throws.
		if("0".equals(getRepayAmountType())){
			corpus = monthPay;
		}else if("1".equals(getRepayAmountType())){
			corpus = NumberTools.round(monthPay - cycleInterest,2);
			if(corpus <0.0){
				corpus = 0.0 ;
			}
		}else{
			throw new LoanException("期供类型不正确！");
		}

		if(corpus>overdueBalance) corpus = overdueBalance;
		
		// In the last period (getCTerm equal to getSCTerm), or on or after maturity, all remaining
		// principal is due. For type "22" with a real maturity later than maturity, the held
		// amount is taken off both corpus and overdueBalance, so the principal left computes to
		// zero.
		if( iCTerm == iSCTerm || sPayDate.compareTo(balance.getMaturityDate())>=0){
			//最后一期还款 或者 提前还款，则还款额=剩余本金 但不考虑“保留金额”
			if("22".equals(balance.getMainReturnType()) && balance.getRealMaturityDate().compareTo(balance.getMaturityDate())>0){
				corpus = overdueBalance - holdBalance;	//再贷还款 实际到期日>原到期日  只还“保留金额”对应的会计还款
				overdueBalance = overdueBalance - holdBalance;
			}else{
				corpus = overdueBalance;
			}
		}
		// For type "22" outside ConsultNew, a current date equal to getEndDate sets the principal
		// to the balance minus the held amount, overriding the choices above.
		if("22".equals(balance.getMainReturnType())){	//再贷
			if(!"ConsultNew".equals(balance.getObjectType()) && balance.getCurDate().equals(balance.getEndDate())){
				//当前会计日期与原到期日相等，则只还“保留金额”
				corpus = overdueBalance - holdBalance;
			}
		}

		
		RepaymentSchedule rs = new RepaymentSchedule();
		// This rounded value becomes the balance's new normal balance further down.
		double corpusAmount = NumberTools.round(overdueBalance - corpus,2);
		rs.setSeqID(iSTerm);
		rs.setRepaymentDate(sPayDate);
		rs.setInteDate(balance.getLastInteDate());
		rs.setRepayCorpus(corpus);
		rs.setRepayInterest(interest);
		rs.setRepayAmount(NumberTools.round(corpus + interest,2));
		rs.setPayamt1(AcctFeeInfo.getFeeAmtByFeeCode(balance, "002"));		//账户挂费用
		// In that same type "22" case, the printed remaining principal is the held amount, while
		// the balance's normal balance is still set to corpusAmount.
		if("22".equals(balance.getMainReturnType()) && balance.getRealMaturityDate().compareTo(balance.getMaturityDate())>0 
				&& sPayDate.compareTo(balance.getMaturityDate()) >= 0){
			rs.setCorpusAmount(holdBalance);
		}else{
			rs.setCorpusAmount(corpusAmount);
		}
		rs.setRemark("正常还款");
		
		//计算后处理，更新LoanBalance
		balance.setSCTerm(iSCTerm+1);
		balance.setSTerm(iSTerm+1);
		balance.setLastInteDate(sPayDate);
		if("22".equals(balance.getMainReturnType()) && !"ConsultNew".equals(balance.getObjectType())){
			balance.setNextPayDate(RepayScheduleEngine22.calNextPayDate(balance, balance.getEndDate(), balance.getCurDate()));
		}else{
			balance.setNextPayDate(calNextPayDate(balance));
		}
		balance.setNormalBalance(corpusAmount);
		//正常还款额全部视作逾期收回款
		balance.setOverDueBalance(NumberTools.round(balance.getOverDueBalance() + corpus,2));
		balance.setPayInte(balance.getPayInte()+interest);
		// When getFactMAmt reports a different installment, monthPay is replaced and lastTerm
		// records the period just built. getSTerm has already gone up by one, hence the minus one.
		// The base getFactMAmt returns monthPay, so nothing changes.
		fact_SumMonthPay = getFactMAmt(balance);	//等额本金本息还款额
		if(fact_SumMonthPay != balance.getMonthPay()){
			balance.setMonthPay(fact_SumMonthPay);
			balance.setLastTerm(balance.getSTerm()-1);
		}
		return rs;
	}
	
	/*
	 * 计算还款总期限
	 */
	public int calCTerm(LoanBalance balance) throws LoanException,Exception{
		// Counts the periods from the next pay date up to getCalcMaturityDate, or up to maturity
		// when that is null or empty, plus one. If getMonths gives 9 and the term is 3 months, the
		// result is ceil(9/3)+1 = 4.
		String sDate = balance.getNextPayDate(); 
		String maturityTmp = balance.getCalcMaturityDate(); 	//返回计算到期日
		if(maturityTmp==null || "".equals(maturityTmp)) maturityTmp = balance.getMaturityDate();
		RepaymentPeriod period = RepayTypeConfig.getRepaymentPeriod(balance.getReturnPeriod());
		if (period.getTermUnit().equals("D")) {	// 期限单位是天
			long days = DateTools.getDays(sDate, maturityTmp);
			return (int)Math.round(Math.ceil(days / (period.getTerm() * 1.0))) + 1;
		} else if (period.getTermUnit().equals("M")) {	// 期限单位是月度
			// Setting the day to "01" on both dates means only the year and month count.
			int months = DateTools.getMonths(sDate.substring(0, 8) + "01", maturityTmp.substring(0, 8) + "01");
			return (int)Math.round(Math.ceil(months / (period.getTerm() * 1.0))) + 1;
		} else if (period.getTermUnit().equals("Y")) {	// 期限单位是年度
			int months = DateTools.getMonths(sDate.substring(0, 8) + "01", maturityTmp.substring(0, 8) + "01");
			return (int)Math.round(Math.ceil(months / (12.0 * period.getTerm()))) + 1;
		} else {
			throw new Exception("还款周期期限单位未定义");
		}
	}
	
	/**
	 * 获取基准天数
	 * @throws LoanException
	 */
	public int getBaseDays(String sRepaymentType, String sRepaymentPeriod) throws LoanException {
		// Returns 365 if either the type's base days is 365 or the period's setting is "365".
		// Every other case gives 360.
		RepaymentType repaymentType = RepayTypeConfig.getRepaymentType(sRepaymentType);
		RepaymentPeriod repaymentPeriod = RepayTypeConfig.getRepaymentPeriod(sRepaymentPeriod);
		if (repaymentType.getBaseDaysType() == 365) {
			return 365;
		} else if ("365".equals(repaymentPeriod.getBaseDaysType())) {
			return 365;
		} else {
			return 360;
		}
	}
	
	/*
	 * 计算下个还款日
	 */
	public String calNextPayDate(LoanBalance balance) throws LoanException,Exception {	
		boolean isModifiedBeginDate = false;
		// Begin days that sort after "28", such as "29" to "31", are cut to 28 and flagged, unless
		// the put-out number starts with "QY". A null or empty put-out number is also cut. This
		// changes balance's begin date.
		if(balance.getBeginDate().compareTo("28") > 0 ) {
			if(balance.getPutOutNo()!=null && balance.getPutOutNo().length()!=0) {
				if(!balance.getPutOutNo().startsWith("QY")) {
					isModifiedBeginDate = true;
					balance.setBeginDate("28");
				}
			}else {
				isModifiedBeginDate = true;
				balance.setBeginDate("28");
			}
		}
		
		RepaymentPeriod period = RepayTypeConfig.getRepaymentPeriod(balance.getReturnPeriod());
		String maturityDate;
		maturityDate = DateTools.getRelativeDate(balance.getLastInteDate(), period.getTermUnit(), period.getTerm()) ;
		
		// For monthly periods the day becomes the last two characters of getBeginDate, and is then
		// capped at the month's end: day 31 in April becomes 04/30. If the result is in maturity's
		// year and month, maturity is used instead.
		if(period.getTermUnit().equals("M")) {
			String maturityDay = balance.getBeginDate();
			
			if(maturityDay!=null && !"".equals(maturityDay)) {
				maturityDay = maturityDay.substring(maturityDay.length()-2);
			}else {
				maturityDay = maturityDate.substring(maturityDate.length()-2);
			}
			
			maturityDate = maturityDate.substring(0,8) + maturityDay;
			String monthEndDate = DateTools.getEndDateOfMonth(maturityDate.substring(0,8)+"01");
			if(monthEndDate.compareToIgnoreCase(maturityDate) < 0 ) {
				maturityDate = monthEndDate;
			}
			
			if(maturityDate.substring(0,7).equals(balance.getMaturityDate().substring(0,7))) {
				maturityDate = balance.getMaturityDate(); 
			}
			// A one-month period whose begin day was cut instead sets the begin day to "03" and
			// jumps two months ahead to day 03.
			if(period.getTerm()==1 && isModifiedBeginDate) {
				balance.setBeginDate("03");
				maturityDate = DateTools.getRelativeDate(balance.getLastInteDate(), period.getTermUnit(), 2);
				maturityDate = maturityDate.substring(0,8)+"03";
			}
		}
		
		//最早放款日到期日期判断
		if(balance.getDisDate()!=null && !balance.getDisDate().equals("")){
			// A getDisDate falling after the last interest date and before the computed date
			// replaces it.
			if(balance.getDisDate().compareTo(maturityDate)<0 && balance.getDisDate().compareTo(balance.getLastInteDate())>0){
				maturityDate = balance.getDisDate();
			}
		}
		
		//若下期日大于到期日,则取到期日
		if(maturityDate.compareTo(balance.getMaturityDate()) > 0) {
			maturityDate = balance.getMaturityDate();	
		}		
		return maturityDate;
	}
	/**
	 * 获取每期期供
	 * @param balance
	 * @return
	 */
	public double getFactMAmt(LoanBalance balance) throws Exception{
		// Returns monthPay unchanged, so getRepaymentSchedule keeps monthPay unless a subclass
		// overrides this.
		return balance.getMonthPay();
	};

	/**
	 * Returns its second argument, which getRepaymentSchedule passes in as the period's interest.
	 * normalBalance is not used here.
	 */
	public double getCycleInterest(LoanBalance balance, double overdueBalance,
			double normalBalance) throws Exception {
		
		return overdueBalance;
	};
}
