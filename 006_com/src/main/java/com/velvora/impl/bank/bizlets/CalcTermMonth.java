/*
 * Converts a loan term into a whole number of months and returns it as a string. Month and year
 * terms are scaled directly. Day and ten-day terms are first turned into an end date by diffDay
 * from PutOutDate, then counted by betweenDiffMonths, so both helpers expect yyyy/MM/dd dates.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalcTermMonth extends Bizlet {

	/**
	 * 计算合同期限对应月数：	
	 * 输入属性：1.LoanTermFlag 期限单位
	 * 			 2.LoanTerm  期限
	 * 			 3.PutOutDate 起始日
	 */
	public Object run(Transaction Sqlca) throws Exception {
		// 参数初始化
		String sLoanTermFlag = (String) this.getAttribute("LoanTermFlag");// 贷款期限类型
		String sLoanTerm = (String) this.getAttribute("LoanTerm");// 贷款期限
		String sPutOutDate = (String) this.getAttribute("PutOutDate");// 起贷日期
		// Null attributes become empty so the equals checks below cannot throw; an empty LoanTerm
		// under a known flag still makes Integer.parseInt throw.
		if(sLoanTermFlag == null) sLoanTermFlag = "";
		if(sLoanTerm == null) sLoanTerm = "";
		if(sPutOutDate == null) sPutOutDate = "";

		int iTerm = 0;		// 期限（月）
		String sErrorMsg = "";

		if(sLoanTermFlag.equals("D")) {// 日
			iTerm = betweenDiffMonths(sPutOutDate,diffDay(sPutOutDate,Integer.parseInt(sLoanTerm)));//两个日期间的月数
		} else if(sLoanTermFlag.equals("P")) {// 旬	
			// Each unit of this flag counts as ten days, so a LoanTerm of 3 adds 30 days before
			// the months are counted.
			iTerm = betweenDiffMonths(sPutOutDate,diffDay(sPutOutDate,Integer.parseInt(sLoanTerm)*10));//两个日期间的月数			
		} else if(sLoanTermFlag.equals("M")) {// 月
			iTerm = Integer.parseInt(sLoanTerm);
		} else if(sLoanTermFlag.equals("Y")) {// 年
			iTerm = Integer.parseInt(sLoanTerm) * 12;
		}
		// A flag other than D, P, M or Y leaves the term at 0.
		return String.valueOf(iTerm);
	}
	
	/**
	 * 日期加上相差天数后的日期
	 * dirrDays 相差天数
	 * date 起始日期
	 */	
	private String diffDay(String date,int dirrDays)
	{
		if (dirrDays == 0)
		{
			return date;
		}
		
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		
		try {
			calendar.setTime(format.parse(date));
		} catch (Exception e) {
		}

		calendar.add(Calendar.DAY_OF_MONTH, dirrDays);
		return format.format(calendar.getTime());
	}
	
	/**
	 * 两个日期间的月数
	 * beginDate 起始时间
	 * endDate  截止时间
	 */	
	private int betweenDiffMonths(String beginDate,String endDate)
	{
		int dirr = 0;
		// Any positive day difference counts the partial month as a full one: 2020/01/10 to
		// 2020/02/24 gives 24-10 = 14 > 0, so (2020*12+2)-(2020*12+1)+1 = 2, while 2020/01/10 to
		// 2020/02/09 gives 1.
		int beginDay = Integer.parseInt(endDate.substring(8, 10))-Integer.parseInt(beginDate.substring(8, 10));
		if (beginDay > 0 )
			dirr = (Integer.parseInt(endDate.substring(0, 4))*12+Integer.parseInt(endDate.substring(5, 7)))-(Integer.parseInt(beginDate.substring(0, 4))*12+Integer.parseInt(beginDate.substring(5, 7)))+1;
		else
			dirr = (Integer.parseInt(endDate.substring(0, 4))*12+Integer.parseInt(endDate.substring(5, 7)))-(Integer.parseInt(beginDate.substring(0, 4))*12+Integer.parseInt(beginDate.substring(5, 7)));

		
		return dirr;
	}

}
