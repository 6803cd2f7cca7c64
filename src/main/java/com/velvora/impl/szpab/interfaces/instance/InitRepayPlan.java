/*
 * Builds a repayment schedule for one loan and writes it to WY_REPAY_PLAN. The loan is either
 * loaded from the database by its put-out number (FindType "2") or assembled from the caller's map
 * for a trial calculation (FindType "1"). The map is both read and written: stored dates, defaults
 * and a padded BeginDate are put back into it. Pending changes from Loan_Change_Temp are attached
 * to the loan before PayPlan.buildPayPlan2 produces the schedule. Old rows for the put-out number
 * are then deleted, one row is inserted per schedule entry, and the connection is committed at the
 * end.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.repay.jbo.RepaymentSchedule;
import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.PayPlan;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class InitRepayPlan {
	/**
     * 根据放款信息生成还款计划，并写入WY_REPAY_PLAN。
	 * @throws Exception 
     * */
	public void initRepayPlan(Map pubDataMap,Transaction tx) throws Exception{
		 
        //定义变量	
		String currency="RMB";
		// Stays 0 unless both PutOutDate and MaturityDate are present and non-empty; a 0 is then
		// used for the base-rate lookup in the trial branch.
		int months =0;
		
        //根据传入的放款日期，还款日期，计算出借款期限
        if(pubDataMap.get("PutOutDate")!=null && !"".equals(pubDataMap.get("PutOutDate")) && pubDataMap.get("MaturityDate")!=null && !"".equals(pubDataMap.get("MaturityDate"))){
        	months=DateTools.getMonths(pubDataMap.get("PutOutDate").toString(), pubDataMap.get("MaturityDate").toString());
         }
        LoanBalance loanBalance = new LoanBalance();
        //根据放款号，还款日期，计算出借款期限
        if(pubDataMap.get("PutOutNo")!=null&&"2".equals(pubDataMap.get("FindType"))){
        	// Loads the stored loan for this put-out number, then reads its rate alterations from
        	// the same connection.
        	loanBalance.SetLoanBalance(pubDataMap.get("PutOutNo").toString(),tx.conn);
        	loanBalance.initLoanRateAlter(tx.conn);
        	//放贷日期与到期是根据放款号查询出的
        	pubDataMap.put("PutOutDate", loanBalance.getPutOutDate());
	        // The map's dates are replaced with the stored ones, so months and any later reader of
	        // the map use the loan's own dates.
	        pubDataMap.put("MaturityDate", loanBalance.getMaturityDate());
        	if(pubDataMap.get("PutOutDate")!=null && !"".equals(pubDataMap.get("PutOutDate")) && pubDataMap.get("MaturityDate")!=null && !"".equals(pubDataMap.get("MaturityDate"))){
               //借款期限
	           months=DateTools.getMonths(pubDataMap.get("PutOutDate").toString(), pubDataMap.get("MaturityDate").toString());
	         }
        //根据传入参数，生成试算结构
        }else if(pubDataMap.get("PutOutNo")!=null&&"1".equals(pubDataMap.get("FindType"))){
        	// Defaults fill only absent keys. MaturityDate defaults to "" only after months was
        	// computed, so a trial run without a maturity date keeps months at 0.
        	if(pubDataMap.get("MainReturnType")==null) pubDataMap.put("MainReturnType","1");
            if(pubDataMap.get("BaseDays")==null) pubDataMap.put("BaseDays","360");
            if(pubDataMap.get("GainAmount")==null) pubDataMap.put("GainAmount","0");
            if(pubDataMap.get("GainCyc")==null) pubDataMap.put("GainCyc","0");
            if(pubDataMap.get("MonthEndFlag")==null) pubDataMap.put("MonthEndFlag","0");
            if(pubDataMap.get("NextPayDate")==null) pubDataMap.put("NextPayDate","");
            if(pubDataMap.get("MaturityDate")==null) pubDataMap.put("MaturityDate","");
        	if(pubDataMap.get("HoldBalance")==null) pubDataMap.put("HoldBalance","0");
        	if(pubDataMap.get("CalcMaturityDate")==null) pubDataMap.put("CalcMaturityDate","");
        	 //生成一个贷款信息，用于重新生成还款计划
    		loanBalance.setPutOutNo(pubDataMap.get("PutOutNo").toString());
    		loanBalance.setMainReturnType(pubDataMap.get("MainReturnType").toString());
    		// ReturnType, ReturnPeriod, NormalBalance, ExecuteRate, PutOutDate and BeginDate have
    		// no default. A missing key throws NullPointerException on toString, and a non-numeric
    		// amount or rate throws NumberFormatException.
    		loanBalance.setReturnType(pubDataMap.get("ReturnType").toString());
    		loanBalance.setReturnPeriod(pubDataMap.get("ReturnPeriod").toString());
    		loanBalance.setNormalBalance(Double.parseDouble(pubDataMap.get("NormalBalance").toString()));
    		loanBalance.setExecuteRate(Double.parseDouble(pubDataMap.get("ExecuteRate").toString()));
    		loanBalance.setBaseDays(Integer.parseInt(pubDataMap.get("BaseDays").toString()));
    		loanBalance.setGainAmount(Double.parseDouble(pubDataMap.get("GainAmount").toString()));
    		loanBalance.setPutOutDate(pubDataMap.get("PutOutDate").toString());
    		// Interest on a new loan is counted from the disbursement date.
    		loanBalance.setLastInteDate(loanBalance.getPutOutDate());//新贷款从发放日起息
    		loanBalance.setMaturityDate(pubDataMap.get("MaturityDate").toString());
    		loanBalance.setNextPayDate(pubDataMap.get("NextPayDate").toString());
    		loanBalance.setGainCyc(Integer.parseInt(pubDataMap.get("GainCyc").toString()));
    		// A one-character day is zero-padded, e.g. "5" becomes "05", and the padded value is
    		// also written back to the map.
    		if(pubDataMap.get("BeginDate").toString().length()==1){
    			pubDataMap.put("BeginDate", "0"+pubDataMap.get("BeginDate").toString());
    		}
    		loanBalance.setBeginDate(pubDataMap.get("BeginDate").toString());
    		loanBalance.setHoldBalance(Double.parseDouble(pubDataMap.get("HoldBalance").toString()));
    		loanBalance.setCalcMaturityDate(pubDataMap.get("CalcMaturityDate").toString());
    		
    		//生成一个执行利率信息，放入还款计划结构，用于生成还款计划
    		loanBalance.setRateAdjustType("1");//利率调整方式
    		// The base rate is looked up by rate type "010" and the term in months computed above.
    		loanBalance.setBaseRate(InterestRateConfig.getBaseRateVaue("010", months));//基准利率;
    		loanBalance.setRateMode("02");//利率模式
    		loanBalance.setRateCode("01");//利率代码
    		loanBalance.setRateFloatType("01");//利率浮动方式
    		loanBalance.setBaseRateType("010");//基准利率类型
    		loanBalance.setMonthEndFlag("0");//是否月末对日
    		
    		loanBalance.setFineRateMode("01");//逾期罚息利率模式
    		loanBalance.setFineRateCode("03");//逾期利率代码
    		loanBalance.setFineRateType("L");//逾期利率执行基准
    		loanBalance.setFineRateFloatType("01");//逾期利率浮动方式
    		loanBalance.setFineRateFloat(50.0);//逾期利率浮动比率为50%
    		// init must run on the filled-in fields before initLoanRateAlter reads the rate
    		// alterations.
    		loanBalance.init(loanBalance);
        	loanBalance.initLoanRateAlter(tx.conn);
        }
  		  	
  		//获取贷款的利率变更信息
		Statement stmt=tx.conn.createStatement();
		// Only changes with status '0' or '1' are read, ordered by ChangeDate then ChangeSerialNo
		// so they apply in time order. The put-out number is escaped because it is concatenated
		// into the SQL.
		String sSql=" Select ChangeSerialNo,ObjectNo,ObjectType,ChangeType,ChangeDate,Status,OldValue,NewValue,nvl(ColName,' ') as ColName "+
			" From Loan_Change_Temp Where ObjectNo = '"+ StringEscapeUtils.escapeSql(loanBalance.getPutOutNo()) +"' and Status in ('0','1') and ObjectType='LoanBalance' "+
			" order by ChangeDate,ChangeSerialNo ";
		ResultSet rs=stmt.executeQuery(sSql);
		loanBalance.setLoanChangeArray(loanBalance.initLoanChange(rs));
		stmt.close();
        
        // ConsultBeginDate must be present (toString on null throws), while ConsultEndDate goes
        // through DataConvert.toString.
        LoanBalance loanBalance0= PayPlan.buildPayPlan2(loanBalance,pubDataMap.get("ConsultBeginDate").toString(), DataConvert.toString((String)pubDataMap.get("ConsultEndDate")), tx.conn);
        //删除还款计划中试算的数据
	    tx.executeSQL("delete  from WY_REPAY_PLAN where PutOutNo = '"+StringEscapeUtils.escapeSql(String.valueOf(pubDataMap.get("PutOutNo")))+"'");
	    int AutoNum=0;
		tx.conn.setAutoCommit(false);
	    for (int i=0;loanBalance0.getRepaymentScheduleArray().size()>i;i++){
		RepaymentSchedule repaymentschedule = loanBalance0.getRepaymentScheduleArray().get(i);
		int term = repaymentschedule.getSeqID();
		// Slashes are stripped from the date, so "yyyy/MM/dd" is stored as "yyyyMMdd".
		String RepayDate=repaymentschedule.getRepaymentDate().replaceAll("/","");
		double rpayamount=repaymentschedule.getRepayAmount();
		double rpaycorpus=repaymentschedule.getRepayCorpus();
		double rpayinterest=repaymentschedule.getRepayInterest();
		double corpusamount=repaymentschedule.getCorpusAmount();
		String remark=repaymentschedule.getRemark();
		// Every inserted row gets FAREAMOUNT 0 and currency "RMB".
		double fareamount=0;
		// A statement is prepared and closed for each schedule entry, and term comes from the
		// entry's sequence ID.
		PreparedStatement ps = tx.conn.prepareStatement(" insert into WY_REPAY_PLAN(PUTOUTNO,CURRENCY,TERM,REPAYDATE,REPAYAMOUNT, " +
				"REPAYCORPUS,REPAYINTEREST,CORPUSAMOUNT,REMARK,FAREAMOUNT) " +
				" values(?,?,?,?,?,?,?,?,?,?)"); 
		  ps.setString(1, pubDataMap.get("PutOutNo").toString());
		  ps.setString(2, currency);
		  ps.setInt(3, term);
		  ps.setString(4, RepayDate);
		  ps.setDouble(5, rpayamount);
		  ps.setDouble(6, rpaycorpus);
		  ps.setDouble(7, rpayinterest);
		  ps.setDouble(8, corpusamount);
		  ps.setString(9, remark);
		  ps.setDouble(10, fareamount);
		  ps.execute();
		  ps.close();
		  if(AutoNum==0) AutoNum=1;
		  else AutoNum=0;
		  if(repaymentschedule.getRemark().indexOf("变更")>-1||repaymentschedule.getRemark().indexOf("提前还款")>-1){}
	    }
	   
	    // Commits the inserted rows on the connection whose auto-commit was switched off before
	    // the loop.
	    tx.conn.commit();
	    
	}
}
