/*
 * Applies the automatic-activation rule for car loans and returns "1" or "0". Any missing input,
 * or an amount below 60000, gives "0". For status "10", the months from first repayment to today
 * must reach 11, or 12 when first repayment came only 1 to 19 days after disbursement. For status
 * "20", settlement must lie 0 to 6 whole months before today, and the same 11/12 test runs from
 * first repayment to settlement.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 车贷自动激活规则：
 * 贷款金额大于等于6万时：
 * 1.贷款状态为10：第一期还款日期在发放日期后20天及以上且当日距第一期还款日期满11个月，
 *   或在发放日期后1至19天且当日距第一期还款日期满12个月，为自动激活
 * 2.贷款状态为20：当日距结清日期在0至6个月之内，且结清日期距第一期还款日期按上述同样条件满11或12个月，为自动激活
 * 其余情况不是自动激活
 * @return 是：1 不是：0
 */
public class CheckCarLoanStatus extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sValue ="0";
		String sLoanAmount = (String)this.getAttribute("loanamount");	//贷款金额
		String sLoanStatus = (String)this.getAttribute("loanststus");	//贷款状态
		String sFirstRepaymentDate = (String)this.getAttribute("firstrepaymentdate");	//第一期还款日期
		String sLoanStartDate = (String)this.getAttribute("loanstartdate");	//贷款发放日期
		String sLoanSettlementDate = (String)this.getAttribute("loansettlementdate");	//贷款结清日期
		System.out.println("车贷校验规则----[贷款金额][贷款状态][第一期还款日期][贷款发放日期][贷款结清日期]==="+sLoanAmount+","+sLoanStatus+","+sFirstRepaymentDate+","+
		sLoanStartDate+","+sLoanSettlementDate);
		if(sLoanAmount==null||"".equals(sLoanAmount)||sLoanStatus==null||"".equals(sLoanStatus)||sFirstRepaymentDate==null||"".equals(sFirstRepaymentDate)||
		   sLoanStartDate==null||"".equals(sLoanStartDate)||sLoanSettlementDate==null||"".equals(sLoanSettlementDate)){
			System.out.println("车贷校验规则必要性数据有空值");
			return sValue;
		}
		// new BigDecimal throws NumberFormatException when the amount text is not numeric.
		BigDecimal bgLoanAmount=new BigDecimal(sLoanAmount);//贷款金额
		String sCheckDate = DateTools.getCurrentOSDay(); //当日日期
			if(bgLoanAmount.compareTo(new BigDecimal(60000d))>=0){
				//若贷款状态为正常
				if(sLoanStatus.equals("10")){
					// A gap of zero or fewer days between disbursement and first repayment meets
					// neither branch, so the result stays "0".
					if(((daysBetween(sFirstRepaymentDate,sLoanStartDate)>=20)&&(calculateMonthIn(sCheckDate,sFirstRepaymentDate)>=11))
							||((daysBetween(sFirstRepaymentDate,sLoanStartDate)>0&&daysBetween(sFirstRepaymentDate,sLoanStartDate)< 20)&&(calculateMonthIn(sCheckDate,sFirstRepaymentDate)>=12))){
						sValue = "1";
					}
				}else if(sLoanStatus.equals("20")){
					// calculateMonthIn gives -1 when settlement is later than today, so future
					// settlements fail. A settlement three months ago passes; seven months ago
					// does not.
					if(calculateMonthIn(sCheckDate,sLoanSettlementDate)>=0&&calculateMonthIn(sCheckDate,sLoanSettlementDate)<= 6){
						if(((daysBetween(sFirstRepaymentDate,sLoanStartDate)>=20)&&(calculateMonthIn(sLoanSettlementDate,sFirstRepaymentDate)>=11))
								||((daysBetween(sFirstRepaymentDate,sLoanStartDate)>0 && daysBetween(sFirstRepaymentDate,sLoanStartDate)< 20)&&(calculateMonthIn(sLoanSettlementDate,sFirstRepaymentDate)>=12))){
							sValue = "1";
						}
					}
				}
			}
		return sValue;
	}
	/**
	 * Returns startDate minus endDate in whole days, both parsed as yyyy/MM/dd, with partial days
	 * dropped. For example, ("2020/02/10", "2020/01/21") gives 20.
	 */
	public int daysBetween(String startDate,String endDate) throws Exception{
		SimpleDateFormat s =new SimpleDateFormat("yyyy/MM/dd");
		Calendar date1 = Calendar.getInstance();
		date1.setTime(s.parse(startDate));
		long timestart = date1.getTimeInMillis();
		date1.setTime(s.parse(endDate));
		long timeend = date1.getTimeInMillis();
		long diffMillis=timestart-timeend;
		long  diffDays = diffMillis/1000/60/60/24;
		int days = Integer.parseInt(String.valueOf(diffDays));
		return days;
	}
	/**
	 * Counts whole months from dEnd up to dStart, or -1 when dStart is earlier; equal dates give
	 * 0. The calendar-month difference is reduced by one when dStart's day of month is smaller:
	 * 2021/03/15 back to 2020/04/20 gives 11 - 1 = 10, while 2021/03/20 gives 11.
	 */
	public int calculateMonthIn(String dStart,String  dEnd){
			//定义结果返回值月份
			int months = 0;
			Date dFirst=new Date(dStart);
			Date dLast=new Date(dEnd);
			if(dFirst.before(dLast)){
				return -1;
			}
			Calendar dateOne = (Calendar) new GregorianCalendar();
			dateOne.setTime(dFirst);
			Calendar dateTwo = (Calendar) new GregorianCalendar();
			dateTwo.setTime(dLast);
			// The day is read from character 8 onward, so both strings must be yyyy/MM/dd with
			// two-digit months.
			if(Integer.parseInt(dStart.substring(8)) >=Integer.parseInt(dEnd.substring(8))){
				months = (dateOne.get(Calendar.YEAR) - dateTwo.get(Calendar.YEAR)) * 12
					+ (dateOne.get(Calendar.MONTH) - dateTwo.get(Calendar.MONTH));
			}else{
				months = (dateOne.get(Calendar.YEAR) - dateTwo.get(Calendar.YEAR)) * 12
					+ (dateOne.get(Calendar.MONTH) - dateTwo.get(Calendar.MONTH) -1);
			}
			return months;
	}

	
}
