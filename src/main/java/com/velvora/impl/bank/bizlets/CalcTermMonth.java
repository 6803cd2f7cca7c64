/*
 * Turns a loan term given in days, ten-day periods, months or years into a whole number of months
 * and returns it as a string. Day and ten-day terms are first turned into a maturity date by
 * adding days to the yyyy/MM/dd payout date. That span is then counted in calendar months, with a
 * part month rounded up. Month and year terms are converted directly, and an unknown term type
 * returns "0".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * <p>Title: 申请贷款时，根据贷款期限类型、贷款期限及发放日期计算贷款期限(月)
 *
 */
 
public class CalcTermMonth extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception{
		
		/*传入参数"LoanTermFlag"         */
		String sLoanTermFlag = (String)this.getAttribute("LoanTermFlag");     //贷款期限类型
		/*传入参数"LoanTerm"         */
		String sLoanTerm = (String)this.getAttribute("LoanTerm");             //贷款期限
		/*传入参数"PutOutDate"         */
		String sPutOutDate = (String)this.getAttribute("PutOutDate");         //发放日期
		
		if(sLoanTermFlag==null) sLoanTermFlag="";
		if(sLoanTerm==null) sLoanTerm="";
		if(sPutOutDate==null) sPutOutDate="";

		int iLoanTerm = 0;            //贷款期间(月)
		String sMaturity = "";        //到期日期
		
		if(sLoanTermFlag.equals("D")){        //贷款期限类型-日
			// parseInt throws NumberFormatException on a blank or non-numeric term.
			iLoanTerm = Integer.parseInt(sLoanTerm);
			sMaturity = diffDay(sPutOutDate,iLoanTerm);
			iLoanTerm = betweenDiffMonths(sPutOutDate,sMaturity);
		}else if(sLoanTermFlag.equals("P")){  //贷款期限类型-旬
			// For example, 3 periods become 30 days.
			iLoanTerm = Integer.parseInt(sLoanTerm)*10;//每旬按10天折算成天数
			sMaturity = diffDay(sPutOutDate,iLoanTerm);
			iLoanTerm = betweenDiffMonths(sPutOutDate,sMaturity);
		}else if(sLoanTermFlag.equals("M")){  //贷款期限类型-跳月
			iLoanTerm = Integer.parseInt(sLoanTerm);
		}else if(sLoanTermFlag.equals("Y")){  //贷款期限类型-跳年
			// For example, 2 years give 24 months.
			iLoanTerm = Integer.parseInt(sLoanTerm)*12;
		}
		
		return String.valueOf(iLoanTerm);
	}
	
	/**
	 * 获取sCurDate日期基础上，加iDays天的日期
	 */
	private String diffDay(String sCurDate,int iDays){
		// Zero days returns the input unchanged, without parsing it.
		if(iDays == 0) return sCurDate;
		
		Calendar calendar = Calendar.getInstance();   
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy/MM/dd");    
		// If parsing fails, the exception is ignored and the calendar keeps the current date, so
		// the days are added to today.
		try{
		   calendar.setTime(simpledateformat.parse(sCurDate));
		}catch(Exception e){}
		// Calendar rolls over months and years; for example, 2024/01/25 plus 10 days gives
		// 2024/02/04.
		calendar.add(calendar.DATE, iDays);
		return simpledateformat.format(calendar.getTime());
	}
	
	/**
	 * 取得两个时间之间差的月份数，不足一月的部分按一月计
	 */
	private int betweenDiffMonths(String sMinDate,String sMaxDate){
		// Relies on yyyy/MM/dd positions: characters 0-4 are the year, 5-7 the month and 8-10 the
		// day. A later day of month adds one month for the part month; 2024/01/15 to 2024/03/20
		// gives 2+1 = 3, while 2024/01/15 to 2024/03/15 gives 2.
		int i = Integer.parseInt(sMaxDate.substring(8,10)) - Integer.parseInt(sMinDate.substring(8,10));
		if(i > 0){
			i = Integer.parseInt(sMaxDate.substring(0,4))*12 + Integer.parseInt(sMaxDate.substring(5,7)) - (Integer.parseInt(sMinDate.substring(0,4))*12 + Integer.parseInt(sMinDate.substring(5,7)))+1;
		}else{
			i = Integer.parseInt(sMaxDate.substring(0,4))*12 + Integer.parseInt(sMaxDate.substring(5,7)) - (Integer.parseInt(sMinDate.substring(0,4))*12 + Integer.parseInt(sMinDate.substring(5,7)));
		}
		
		return i;
	}

}
