/*
 * Shared date and period logic for the repayment schedule engines. calNextPayDate steps forward
 * one repayment cycle at a time until the date lies after the business date. calCTerm counts the
 * periods left from that date to the amortization end or maturity. Subclasses supply
 * calRepaymentAmount and getPaymentSchedule, which build on these methods. Dates are compared as
 * strings, so they must share one fixed-width format whose first eight characters hold the year
 * and month and whose last two hold the day.
 */
package com.velvora.app.accounting.rpt.script;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.rpt.IRepayScheduleEngine;
import com.velvora.app.accounting.sysconfig.PaymentCycle;
import com.velvora.app.accounting.sysconfig.term.Term;
import com.velvora.app.accounting.util.DateTools;
import com.velvora.app.accounting.util.LoanTools;
import com.velvora.are.util.DataConvert;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 还款计划计算引擎基础类<br>
 * <br>
 * 该类可以计算下次还款日、计算整个存续期的期数
 */
public abstract class BasicRepayScheduleEngine implements IRepayScheduleEngine{
	
	/**
	 * 计算下次还款日
	 * @param loan 借据对象
	 * @param begindate 计算下次还款日的开始日，如果为空自动带入借据的下次还款日或者起始日
	 */
	public String calNextPayDate(BusinessObject loan, String begindate) throws LoanException, Exception{
				
		PaymentCycle paymentcycle = PaymentCycle.getPaymentCycle(loan.getAttributeStringValue("RepaymentCycle"));
		
		String act_maturity = loan.getAttributeStringValue("PMTMaturity");
		String maturitydate = loan.getAttributeStringValue("MaturityDate");
		
		// Effective maturity is PMTMaturity when it is set and not later than MaturityDate,
		// otherwise MaturityDate. Every candidate date is capped by it.
		if (act_maturity == null || act_maturity.equals("") || act_maturity.compareTo(maturitydate) > 0) {
			act_maturity = maturitydate;
		}

		begindate = DataConvert.toString(begindate);
		// The walk starts from NextPayDate when that is set. If it is empty, it starts from
		// begindate when given, else from PutoutDate. An empty begindate falls back to PutoutDate,
		// so the loop's second condition then only skips dates up to disbursement.
		String nextPayDate = loan.getAttributeStringValue("NextPayDate");
		loan.getAttributeStringValue("LastInteDate");
		
		// 下次还款日为空时，从开始日或起始日开始推算
		if ("".equals(nextPayDate)) {
			if ("".equals(begindate)) {
				nextPayDate = loan.getAttributeStringValue("PutoutDate");
				begindate = nextPayDate;
			} else {
				nextPayDate = begindate;
			}
		} else if ("".equals(begindate)) {
			begindate = loan.getAttributeStringValue("PutoutDate");
		}
		String businessDate = loan.getAttributeStringValue("BusinessDate");
		String putOutDate = loan.getAttributeStringValue("PutoutDate");
		
		// Each pass returns the current date at once if it equals either maturity, and otherwise
		// advances one cycle. The loop repeats while the new date is on or before BusinessDate, or
		// on or before begindate and still before both maturities. After 500 passes count ends the
		// loop and returns the date last reached.
		int count = 1;
		do {
			count ++;
			if (nextPayDate.equals(maturitydate) || nextPayDate.equals(act_maturity)) {
				return nextPayDate;
			}
			String nextpaydate_temp = nextPayDate;
			// Advances by Term units of TermUnit. Unit 020, the monthly case, then has its day of
			// month adjusted below.
			nextPayDate = DateTools.getRelativeDate(nextPayDate,paymentcycle.getAttributeStringValue("TermUnit"),paymentcycle.getAttributeIntValue("Term"));
			if (paymentcycle.getAttributeStringValue("TermUnit").equals("020")) {
				nextPayDate = LoanTools.getNextPaydate(nextPayDate,loan);	
				// The day of month is forced to DefaultPayDate, or to the day of the date just
				// computed when DefaultPayDate is empty. A single digit is zero-padded, and the
				// pattern then accepts only two digits; anything else raises DataException.
				String defaultPayDate = loan.getAttributeStringValue("DefaultPayDate");
				if(defaultPayDate == null || "".equals(defaultPayDate)){
					defaultPayDate = nextPayDate.substring(nextPayDate.length() - 2);
				}
				if(defaultPayDate.length() < 2){
					defaultPayDate = "0" + defaultPayDate;
				}
				
				Pattern p = Pattern.compile("^[0-9]\\d{0,1}$");
				Matcher m = p.matcher(defaultPayDate);
				if(!m.find()){
					throw new DataException("默认还款日输入有误!");
				}
				
				//如果是自然月还款
				if("1".equals(loan.getAttributeStringValue("IsPayCurrentMonth"))){
					//如果是同一个月内的
					if(nextpaydate_temp.substring(0, 8).equals(putOutDate.substring(0, 8))){
						//如果默认还款日大于出款日期
						if(defaultPayDate.compareTo(putOutDate.substring(putOutDate.length() - 2))>0){
							//如果出款日期不是月末最后一天
							if(!DateTools.monthEnd(putOutDate)){
								//如果默认还款日与下次还款日不一致，则按默认还款日计算
								if(!nextpaydate_temp.equals(nextpaydate_temp.substring(0, 8) + defaultPayDate)){
									// This is reached only when the previous date lies in the
									// disbursement month, the default day is later than the
									// disbursement day, and disbursement is not on a month end.
									// The date then moves back into that month at the default day,
									// so the first payment falls within the disbursement month.
									nextPayDate = nextpaydate_temp.substring(0, 8) + defaultPayDate;
								}
							}
						}
					}
				}
				
				// 如果还款日大于月末最后一天，下次还款日为最后一天
				// 默认还款日早于下次支付日的月末日（2月30号-->2月最后一天）
				if(DateTools.getEndDateOfMonth(nextPayDate).substring(nextPayDate.length() - 2).compareTo(defaultPayDate) > 0){
					// The default day is used only when it is earlier than the last day of the
					// candidate's month; otherwise the month end is taken. For example, a default
					// day of 30 in a month ending on the 28th gives the 28th, and 31 in a 31-day
					// month also gives the month end.
					nextPayDate = nextPayDate.substring(0, 8) + defaultPayDate; 
				}else{
					nextPayDate = DateTools.getEndDateOfMonth(nextPayDate);
				}
			}
			// For non-daily cycles, a date in the same year and month as the effective maturity
			// snaps to that maturity, so the last period ends on it rather than on the default
			// day.
			if (nextPayDate.substring(0, 7).equals(act_maturity.substring(0, 7)) && !paymentcycle.getAttributeStringValue("TermUnit").equals("010")) {
				nextPayDate = act_maturity;
			}
			if (nextPayDate.compareTo(act_maturity) >= 0) {
				nextPayDate = act_maturity;
			}
			if (nextPayDate.compareTo(maturitydate) > 0) {
				nextPayDate = maturitydate;
			}
			if (count > 500) {
				System.out.println("借据:" + loan.getId().getObjectNo() + "下次还款日计算有问题!");
				break;
			}
		} while (nextPayDate.compareTo(businessDate) <= 0 || (nextPayDate.compareTo(begindate) <= 0 && nextPayDate.compareTo(act_maturity) < 0 && nextPayDate.compareTo(maturitydate) < 0));

		return nextPayDate;
	}
	
	/**
	 *  计算从下次还款日到到期日的期数（包括下次还款的这一期）
	 * @param loan 借据对象
	 * @param effectiveDate 生效日期
	 * @return
	 * @throws LoanException
	 * @throws Exception
	 */
    public int calCTerm(BusinessObject loan,String effectiveDate) throws LoanException,Exception {
    	// Counts the periods from the next pay date to the end date, including the next period
    	// itself. The next pay date comes from the engine configured for the loan's
    	// RepaymentMethod.
    	IRepayScheduleEngine irse= Term.getTerm(loan.getAttributeStringValue("RepaymentMethod")).getRepayScheduleEngine();
    	String beginDate = irse.calNextPayDate(loan, null);
    	String endDate = loan.getAttributeStringValue("AmortizeTerm");
		String act_maturity = loan.getAttributeStringValue("PMTMaturity");
		String maturitydate = loan.getAttributeStringValue("MaturityDate");

		// The end date is AmortizeTerm when set, replaced by PMTMaturity only when PMTMaturity is
		// set and differs from MaturityDate. When AmortizeTerm is empty, the end date is the
		// effective maturity, worked out as in calNextPayDate.
		if (endDate == null || "".equals(endDate)) {
			if (act_maturity == null || act_maturity.equals("") || act_maturity.compareTo(maturitydate) > 0) {
				act_maturity = maturitydate;
			}
			endDate = act_maturity;
		} else {
			if (act_maturity == null || act_maturity.equals("")) {}
			else if (act_maturity.compareTo(maturitydate) == 0) {}
			else {
				endDate = act_maturity;
			}
		}
		
		PaymentCycle paymentcycle = PaymentCycle.getPaymentCycle(loan.getAttributeStringValue("RepaymentCycle"));
		String termUnit= paymentcycle.getAttributeStringValue("TermUnit");
		int term= paymentcycle.getAttributeIntValue("Term");
		
		//天
		if(termUnit.equals("010")){
			// Days are divided by the cycle length, rounded up, plus one for the next period. For
			// example, 90 days with Term 30 gives 3 + 1 = 4.
			long days=DateTools.getDays(beginDate,endDate);
			return (int)Math.round(Math.ceil(days/(term*1.0)))+1;
		}else if(termUnit.equals("020")){//月
			// Both dates move to the first of their month so that only whole months count. For
			// example, a month gap of 9 with Term 1 gives 9 + 1 = 10. In the yearly branch, 24
			// months with Term 1 gives ceil(24/12) + 1 = 3.
			beginDate=beginDate.substring(0, 8)+"01";
			endDate=endDate.substring(0, 8)+"01";
			int months=DateTools.getMonths(beginDate,endDate);
			return (int)Math.round(Math.ceil(months/(term*1.0)))+1;
		}else if(termUnit.equals("030")){//年
			beginDate=beginDate.substring(0, 8)+"01";
			endDate=endDate.substring(0, 8)+"01";
			int months=DateTools.getMonths(beginDate,endDate);
			return (int)Math.round(Math.ceil(months/(12*term*1.0)))+1;
    	}
    	// Any TermUnit other than 010, 020 or 030 ends here.
    	throw new Exception("还款周期期限单位未定义");
    }
    
    /**
     * 计算从下次还款日到到期日的期数，不指定生效日期
     * @param loan
     * @return
     * @throws LoanException
     * @throws Exception
     */
    public int calCTerm(BusinessObject loan) throws LoanException,Exception {
    	return calCTerm(loan, null);
    }
	
    /**
     * 获取当前应还金额类型
     */
	public String getRepayAmountType(BusinessObject loanAccount)throws LoanException, DataException{
		// Returns the default value of the RepayAmountType parameter of the loan's repayment
		// method. RepayScheduleEngine1 accepts only Corpus or CorpInte here.
		return Term.getTerm(loanAccount.getAttributeStringValue("Repaymentmethod"))
							  .getTermPara("RepayAmountType").getAttributeStringValue("Defaultvalue");
	}
	
	/**
	 * 计算起始日至上次结息日的期数
	 */
	public int calSTerm(BusinessObject loan) throws LoanException,Exception {
		// Uses the same period formulas as calCTerm, applied from PutoutDate to LastinteDate.
		// Because of the plus one, equal dates already count as one period.
		String beginDate = loan.getAttributeStringValue("PutoutDate");   	 
		String endDate = loan.getAttributeStringValue("LastinteDate");
	
		PaymentCycle paymentcycle = PaymentCycle.getPaymentCycle(loan.getAttributeStringValue("RepaymentCycle"));
		String termUnit= paymentcycle.getAttributeStringValue("TermUnit");
		int term= paymentcycle.getAttributeIntValue("Term");
		//天
		if(termUnit.equals("010")){
			long days=DateTools.getDays(beginDate,endDate);
			return (int)Math.round(Math.ceil(days/(term*1.0)))+1;
		}else if(termUnit.equals("020")){//月
			beginDate=beginDate.substring(0, 8)+"01";
			endDate=endDate.substring(0, 8)+"01";
			int months=DateTools.getMonths(beginDate,endDate);
			return (int)Math.round(Math.ceil(months/(term*1.0)))+1;
		}else if(termUnit.equals("030")){//年
			beginDate=beginDate.substring(0, 8)+"01";
			endDate=endDate.substring(0, 8)+"01";
			int months=DateTools.getMonths(beginDate,endDate);
			return (int)Math.round(Math.ceil(months/(12.0*term)))+1;
		}
		throw new Exception("还款周期期限单位未定义");
	}
	
}
