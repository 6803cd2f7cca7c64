/*
 * Computes a contract's CTerm by loading its repayment method, period, term, term unit, start date
 * and rate code into a LoanBalance that starts on that date. The repayment schedule engine for its
 * repayment type first sets the next payment date, then derives CTerm, which is returned as a
 * string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.repay.jbo.IRepayScheduleEngine;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 该接口根据合同信息计算并返回CTerm。
 */
public class GetCTerm extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sSerialNo = (String)getAttribute("SerialNo");//合同流水号
		if(sSerialNo == null) sSerialNo = "";
		
		String sMainReturnType = ""; 	//主要还款方式
		String sReturnPeriod = "";		//还款周期
		String sLoanTerm = "";			//贷款期限
		String sInputDate = "";			//起始日期
		String sLoanTermFlag = "";		//期限单位
		String sRateCode = "";			//利率编码
		
		//查询合同信息
		String sSql = "select MainReturnType,ReturnPeriod,LoanTerm,LoanTermFlag,InputDate,RateCode from business_contract"+
				" where SerialNo = '"+escapeSql(sSerialNo)+"' ";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sMainReturnType = rs.getString("MainReturnType");
			sReturnPeriod = rs.getString("ReturnPeriod");
			sLoanTerm = rs.getString("LoanTerm");
			sInputDate = rs.getString("InputDate");
			sLoanTermFlag = rs.getString("LoanTermFlag");
			sRateCode = rs.getString("RateCode");
		}
		// Each column falls back separately, also when the contract row is missing: type "1",
		// period "1", term "0", unit "M", rate "01", and the system business date as start.
		if(sMainReturnType == null) sMainReturnType = "1";
		if(sReturnPeriod == null) sReturnPeriod = "1";
		if(sLoanTerm == null) sLoanTerm = "0";
		if(sInputDate == null) sInputDate = SystemConfig.getBusinessDate(Sqlca.conn);
		if(sLoanTermFlag == null) sLoanTermFlag = "M";
		if(sRateCode == null) sRateCode = "01";
		rs.getStatement().close();	
		
		LoanBalance loanBalance = new LoanBalance();
		loanBalance.setReturnType(sMainReturnType);
		loanBalance.setReturnPeriod(sReturnPeriod);
		// LoanTerm must hold an integer string, or parseInt throws.
		loanBalance.setLoanTerm(Integer.parseInt(sLoanTerm));
		loanBalance.setPutOutDate(sInputDate);
		loanBalance.setMaturityDate(DateTools.getMaturityDate(loanBalance.getPutOutDate(),sLoanTermFlag,loanBalance.getLoanTerm()));
		loanBalance.setRateCode(sRateCode);
		// Interest, day-interest and rate-change dates all start at the put-out date, with term
		// counters at their first period.
		loanBalance.setLastInteDate(loanBalance.getPutOutDate());
		loanBalance.setCalcDayInteDate(loanBalance.getPutOutDate());
		loanBalance.setRateAlterDate(loanBalance.getPutOutDate());
		loanBalance.setSTerm(1);
		loanBalance.setSCTerm(1);
		loanBalance.setLastTerm(0);
		loanBalance.setPeriodInte(0.0);
		loanBalance.setPeriodInteBase(0.0);
		//还款日取放款日的日份，超过28日按28日
		if(loanBalance.getBeginDate()==null || loanBalance.getBeginDate().equals("")){
			// Characters 8–10 of the put-out date become the payment day, capped at 28 by string
			// comparison: "30" or "28" gives "28", "15" gives "15"; the date string needs at least
			// ten characters.
			if(loanBalance.getPutOutDate().substring(8,10).compareTo("28")>-1)
				loanBalance.setBeginDate("28");
			else loanBalance.setBeginDate(loanBalance.getPutOutDate().substring(8,10));
		}
		
		IRepayScheduleEngine repayScheduleEngine = RepayTypeConfig.getRepaymentType(loanBalance.getReturnType()).getRepayScheduleEngine();
		loanBalance.setNextPayDate(repayScheduleEngine.calNextPayDate(loanBalance)); //计算下一付款日期
		// calCTerm receives the balance with the next pay date already set.
		loanBalance.setCTerm(repayScheduleEngine.calCTerm(loanBalance));
		return loanBalance.getCTerm()+"";
	}
	
	/*
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}
	
}
