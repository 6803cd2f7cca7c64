/*
 * Computes loan interest, fees, rates and day counts from a LoanBalance and configuration lookups.
 * getInterest and getFeeAmount first pick a day-count type with getInteBearingType and count days
 * with getInterestDays. getInterest then splits the period at rate changes and prices each piece
 * through getBaseInterest. getBaseInterest, getCycleInterestRate and getFineRate all turn a stored
 * rate into a per-day fraction with getPerDiemInterestRate, so a rate-unit code unknown there
 * fails every one of them. The class holds no state of its own; getAccountFee and getCoin read fee
 * and repayment-period settings from configuration.
 */
package com.velvora.account.util;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.entity.RateChange;
import com.velvora.account.exception.LoanException;
import com.velvora.account.repay.jbo.RepaymentPeriod;
import com.velvora.account.repay.jbo.RepaymentType;
import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.sysconfig.RepayTypeConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class CalInterest {

	public static double getInterest(LoanBalance loanAccount,
			String repayMode, double balanceInte, String tranDate) throws Exception
	{
		double Interest = 0.0D;
		// The accrual start date becomes the start of each segment and is moved forward to each
		// rate change date that is used.
		String startDate = loanAccount.getLastInteDate();//起息日
		String interBearingType = getInteBearingType(loanAccount);
		LinkedHashMap loanRateChangeHashMap = loanAccount.getLoanRateChangeHashMap();
		// Rate changes are read in the map's insertion order, so segments only follow one another
		// if the entries were stored in date order.
		Iterator iterator = loanRateChangeHashMap.keySet().iterator();
		while (iterator.hasNext())
		{
			String key = (String)iterator.next();
			RateChange rateChange = (RateChange)loanRateChangeHashMap.get(key);
			String changeDate = rateChange.getChangeDate();
			// Only changes strictly after the last accrual date and on or before tranDate split
			// the period; all others are skipped.
			if ((changeDate.compareTo(loanAccount.getLastInteDate()) <= 0) || (changeDate.compareTo(tranDate) > 0)) continue;
			// The segment that ends at a change date is priced at that change's rate. The last
			// accrual date is also passed as the cycle start, which the "1" day count uses for its
			// February month-end checks.
			Interest +=  getBaseInterest(repayMode,balanceInte, getInterestDays(loanAccount.getLastInteDate(), loanAccount.getNextPayDate() , startDate , changeDate, interBearingType, loanAccount.getMonthEndFlag()),loanAccount.getRateCode(), rateChange.getRate(), loanAccount.getBaseDays());
			 startDate = changeDate;
		}
		// The last segment, from the latest change used (or from the last accrual date if none
		// were used) to tranDate, is priced at the current execute rate.
		Interest +=  getBaseInterest(repayMode,balanceInte, getInterestDays(loanAccount.getLastInteDate(), loanAccount.getNextPayDate() , startDate , tranDate, interBearingType, loanAccount.getMonthEndFlag()),loanAccount.getRateCode(), loanAccount.getExecuteRate(), loanAccount.getBaseDays());

		if (Interest < 0.0D)
			Interest = 0.0D;
		// Each segment is already rounded to 2 decimals in getBaseInterest; the sum is rounded
		// again.
		return NumberTools.round(Interest, 2);
	}
	
	public static double getFeeAmount(LoanBalance loanAccount, String tranDate) throws Exception
	{
		double feeAmount = 0.0D;
		String startDate = loanAccount.getLastInteDate();//起息日
		String interBearingType = getInteBearingType(loanAccount);
		// Uses the same day count as interest, from the last accrual date to tranDate.
		int days = getInterestDays(loanAccount.getLastInteDate(), loanAccount.getNextPayDate() , startDate , tranDate, interBearingType, loanAccount.getMonthEndFlag());		
		// Spreads PayAmount1 over a fixed 30-day base, e.g. 300 for 15 days gives 150.
		feeAmount += getBaseFeeAmount(loanAccount.getPayAmount1(), days,30);
		if (feeAmount < 0.0D)
			feeAmount = 0.0D;
		return NumberTools.round(feeAmount, 2);
	}
	
    public static double getBaseInterest(String repayMode,double balance, int days, String baseRateCode, double rate,int baseDays) throws LoanException
    {
        double interest = 0.0D;
        double perRate = 0.0D;
        // perRate is the rate for the whole span: days times the daily rate.
        perRate = days * getPerDiemInterestRate(baseRateCode, rate, baseDays);
        if ("0".equals(repayMode)) {
            // Mode "0" charges simple interest on the balance.
            interest = balance * perRate;
    		if (interest < 0.0D)
    			interest = 0.0D;
    		return NumberTools.round(interest, 2);
    	} else if ("1".equals(repayMode)) {
            // Mode "1" takes balance as principal plus interest and extracts the interest part,
            // e.g. balance 1010 with perRate 0.01 gives 10.
            interest = balance * perRate /(1+perRate);
    		if (interest < 0.0D)
    			interest = 0.0D;
    		return NumberTools.round(interest, 2);
    	} else {
            throw new LoanException("还款金额类型不正确");
    	}
    }
    
    public static double getBaseFeeAmount(double payAmount, int days,int baseDays) throws LoanException
    {
        double feeAmount = 0.0D;      
        // Integer days are multiplied by a double first, so the division is done in floating
        // point.
        feeAmount = payAmount * days /baseDays;

		if (feeAmount < 0.0D)
			feeAmount = 0.0D;
		return NumberTools.round(feeAmount, 2);
    }
    
    public static double getPerDiemInterestRate(String baseRateCode, double rate,int baseDays) throws LoanException
    {
       if("01".equals(baseRateCode)){	
    	   // Code "01" divides by baseDays and by 100, e.g. 3.65 with baseDays 365 gives 0.0001
    	   // per day.
    	   return rate/baseDays/100; 
       }
       else if("02".equals(baseRateCode)){
    	   // Code "02" multiplies by 12, then divides by baseDays and by 1000.
    	   return rate*12/baseDays/1000;
       }
       else if("03".equals(baseRateCode)){	   
    	   // Code "03" only divides by 10000; baseDays is not used.
    	   return rate/10000;   	   
       }else{
        throw new LoanException("利率单位为："+baseRateCode+",未定义此代码！");
       }
    }
    
    public static double getCycleInterestRate(String baseRateCode, double rate, int baseDays, RepaymentPeriod repaymentPeriod)
    throws LoanException
    {
      double cycleRate = 0.0D;
      cycleRate = getPerDiemInterestRate(baseRateCode, rate, baseDays);
      
     
      if (repaymentPeriod.getTermUnit().equals("Y")) {
          // Unit "Y" counts baseDays days for each term.
          return baseDays * repaymentPeriod.getTerm() * cycleRate;
        }
        else if (repaymentPeriod.getTermUnit().equals("M")) {
          // Unit "M" counts baseDays/12 days for each term, e.g. 360/12 = 30 days per month.
          return baseDays / 12.0D * repaymentPeriod.getTerm() * cycleRate;
        }
        else if (repaymentPeriod.getTermUnit().equals("D")) {
          // Unit "D" uses the term as a day count.
          return repaymentPeriod.getTerm() * cycleRate;
        }
        else {
          throw new LoanException("还款周期" + repaymentPeriod.getName() + "定义的期限单位不正确！");
        }
      
    }
    
    public static int getInterestDays(String cycStartDate, String cycDueDate, String lastInterDate, String tranDate, String interBearingType, String monthEndFlag)
    throws Exception
    {	
        int days = 0;
        // Type "2" counts 30 days for each whole month, then adds the actual days for the part
        // before that.
        if (interBearingType.equals("2"))
        {
            int months = DateTools.getMonths(
            	lastInterDate.substring(0, 7) + "/01",
            	tranDate.substring(0, 7) + "/01");
            // Goes back from tranDate by the month difference, so the remaining stretch lies
            // between lastInterDate and beginDate.
            String beginDate = DateTools.getRelativeDate(tranDate, "M", 0 - months);
            // With month-end flag "1" and tranDate at month end, the back-dated date is also moved
            // to month end so whole months stay aligned.
            if ((monthEndFlag.equals("1")) && (DateTools.monthEnd(tranDate))){beginDate = DateTools.getEndDateOfMonth(beginDate);}
            // If going back a full month difference overshoots lastInterDate, one fewer whole
            // month is counted. For example, last day 20, tran day 10 and months 2: the first
            // beginDate falls before the start, so months becomes 1 and the actual days from day
            // 20 to the next month's day 10 are added.
            if (beginDate.compareTo(lastInterDate) < 0){
            	months--;
            	beginDate = DateTools.getRelativeDate(tranDate, "M", 0 - months);
            	if ((monthEndFlag.equals("1")) && (DateTools.monthEnd(tranDate))) {beginDate = DateTools.getEndDateOfMonth(beginDate);}
            }
            days = months * 30 + DateTools.getDays(lastInterDate, beginDate);
        } else if (interBearingType.equals("1"))
        {
            int months = DateTools.getMonths(
            	lastInterDate.substring(0, 7) + "/01",
            	tranDate.substring(0, 7) + "/01");
            String beginDate3 = lastInterDate;
            String endDate3 = tranDate;
            // Type "1" is a 30-day-month count. The February checks only apply when both the cycle
            // date and the accrual date are the last day of February.
            if (cycStartDate.substring(5, 7).equals("02"))
            {
                if ((!DateTools.monthEnd(cycStartDate)) || 
                  (!lastInterDate.substring(5, 7).equals("02")) || 
                  (!DateTools.monthEnd(lastInterDate))) 
                	{;}
                else
                  if (monthEndFlag.equals("1")){ 
                      // Flag "1" treats a February month-end start as day 30, so the short month
                      // is counted as a full one.
                      beginDate3 = lastInterDate.substring(0, 7) + "/30";
                  }
                  else {
                      if ((monthEndFlag.equals("0")) && 
                         (lastInterDate.substring(8, 10).compareTo(cycDueDate.substring(8, 10)) < 0)){
                    	  // Flag "0" replaces the start day with the cycle due date's day, but
                    	  // only if that day is later.
                    	  beginDate3 = lastInterDate.substring(0, 7) + cycDueDate.substring(7, 10);
                      }
           
                        }
            }
            if (cycDueDate.substring(5, 7).equals("02"))
            {
                if ((!DateTools.monthEnd(cycDueDate)) || 
                  (!tranDate.substring(5, 7).equals("02")) || 
                  (!DateTools.monthEnd(tranDate))) 
                        {;}
                else if (monthEndFlag.equals("1")){endDate3 = tranDate.substring(0, 7) + "/30";
                } else if ((monthEndFlag.equals("0")) && 
                  (tranDate.substring(8, 10).compareTo(cycStartDate.substring(8, 10)) < 0)){
                 	  // Same rule for the end date, using the cycle start date's day.
                 	  endDate3 = tranDate.substring(0, 7) + cycStartDate.substring(7, 10);
                }        

            }

            // months*30 minus the start day plus the end day. For example, start day 31, end day
            // 15 and months 1 gives 30 - 31 + 15 = 14.
            days = months * 30 - Integer.parseInt(beginDate3.substring(8, 10)) + Integer.parseInt(endDate3.substring(8, 10));

            // A 31st is treated as day 30 at either end. In the example above, the start day 31
            // adds one back, giving 15.
            if (endDate3.substring(8, 10).equals("31"))
                days--;
            if (beginDate3.substring(8, 10).equals("31")) {
            	days++;
            }
        }
        else if (interBearingType.equals("0"))
        {
            // Type "0" uses the actual calendar days.
            days = DateTools.getDays(lastInterDate, tranDate);
        } else {
        	throw new LoanException("找不到对应的计息方式！");
        }	
        // A tranDate before the start date yields 0 days instead of a negative count.
        if (days < 0) days = 0;
        return days;
    }
    
    
	public static String getInteBearingType(LoanBalance loanAccount) throws LoanException
	{
		// Only "2" or "0" are ever returned. "0" wins if either the repayment period or the
		// repayment type is configured with "0".
		String interBearingType = "2";
		RepaymentType repaymentType = RepayTypeConfig.getRepaymentType(loanAccount.getReturnType());
		
			if ("0".equals(RepayTypeConfig.getRepaymentPeriod(loanAccount.getReturnPeriod()).getInteBearingType()))
			{
				interBearingType = "0";			
			}
		
		if ("0".equals(repaymentType.getInteBearingType()))
		{
			interBearingType = "0";
		}
		return interBearingType;
	}
		
	public static  boolean getCoin(double factAmount,double capital,String baseRateCode,double fRate,int baseDays,String returnPeriod) throws Exception{
		boolean result = true;
		RepaymentPeriod repayPeriod = RepayTypeConfig.getRepaymentPeriod(returnPeriod);
		// True when the paid amount covers one cycle of interest on the capital, with that
		// interest rounded to 2 decimals.
		if(factAmount>=NumberTools.round(capital*getCycleInterestRate(baseRateCode, fRate, baseDays, repayPeriod),2)){
			result = true;
		}else{
			result = false;
		}
		return result;
	}
	
	public static double getFactMAmt(LoanBalance loanAccount) throws Exception
	{	
		int fact_mamt_times = 0;
		double x = 0.0D;
		int integer = 0;
		double fact_mamt = 0.0D;	
		if (loanAccount.getGainAmount() != 0.0D && loanAccount.getGainCyc() != 0	) {
		// Instalment count left after LastTerm, minus one, measured in GainCyc units. A step
		// applies only when this is a whole, nonzero number.
		x = (double)(loanAccount.getSTerm()- loanAccount.getLastTerm() - 1) / loanAccount.getGainCyc();
		 integer = (int) Math.floor(x);
		// fact_mamt_times is at most 1, so a single call applies at most one step. For example,
		// STerm 13, LastTerm 0 and GainCyc 12 gives x = 1.
		if (x == integer && integer != 0) fact_mamt_times = 1;
		}

		if (loanAccount.getReturnType().equals("5")) {		
			// Return type "5" adds GainAmount to the monthly payment once.
			fact_mamt = loanAccount.getMonthPay()+ loanAccount.getGainAmount() * fact_mamt_times;

		} else if (loanAccount.getReturnType().equals("6")) {
			// Return type "6" raises it by GainAmount percent, e.g. 1000 with 5 gives 1050. Any
			// other return type leaves fact_mamt at 0.
			fact_mamt = loanAccount.getMonthPay()*Math.pow(1 + loanAccount.getGainAmount()/100,fact_mamt_times);

		}
		if (fact_mamt < 0.0D) fact_mamt = 0.0D;
		return NumberTools.round(fact_mamt, 2);
	}
	
	public static double getExecuteRate(LoanBalance loanAccount) throws Exception //执行利率
	{
		return getExecuteRate(loanAccount.getRateMode(), loanAccount.getRateFloatType(), loanAccount.getRateFloat(), loanAccount.getBaseRate(), loanAccount.getExecuteRate());
	}

	public static double getExecuteRate(String rateMode, String rateFloatType, double rateFloat, double baseInterestRate, double executeRate) throws Exception//执行利率
	{
		double execute_rate = 0.0D;
		if (rateMode.equals("02"))
		{
			// Mode "02" returns the stored execute rate without rounding.
			return executeRate;
		} else  if (rateMode.equals("01")){
			if (rateFloatType.equals("01")){
				// Proportional float, e.g. base 4.35 with float 10 gives 4.785.
				execute_rate = baseInterestRate + baseInterestRate * rateFloat *0.01; 
			}
			else if	(rateFloatType.equals("02")){
				// Additive float in hundredths, e.g. base 4.35 with float 10 gives 4.45.
				execute_rate = baseInterestRate + rateFloat*0.01;
			}	else{
				throw new Exception("利率计算所需参数[利率浮动类型]录入有误！");
			}		
		}
		else{
			throw new Exception("利率计算所需参数[利率模式]录入有误！");
		}			
		return NumberTools.round(execute_rate,7);
	}
	
	public static double getFineRate(LoanBalance loanAccount) throws Exception
	{
		// If the fine rate mode is not "01", the stored fine rate is returned, only rounded.
		double fineRate = loanAccount.getFineRate();
		double fineRateFloat = loanAccount.getFineRateFloat();
		String fineRateFloatType = loanAccount.getFineRateFloatType();
		String fineRateMode = loanAccount.getFineRateMode();
		String fineRateType = loanAccount.getFineRateType();
		double baseRate = loanAccount.getBaseRate();
		double executeRate = loanAccount.getExecuteRate();		
		double fine_rate = 0.0D;
		String baseRateCode = loanAccount.getRateCode();
		if (fineRateMode.equals("01"))
		{
			// "B" starts from the base rate and "L" from the execute rate. Float type "01" raises
			// the daily rate by a percentage.
			if (fineRateFloatType.equals("01")&&fineRateType.equals("B"))
			{
				double perRate = getPerDiemInterestRate(baseRateCode, baseRate, loanAccount.getBaseDays());
				fine_rate = perRate+perRate*fineRateFloat*0.01;		
			}else if (fineRateFloatType.equals("01")&&fineRateType.equals("L"))
			{
				double perRate = getPerDiemInterestRate(baseRateCode, executeRate, loanAccount.getBaseDays());
				fine_rate = perRate+perRate*fineRateFloat*0.01;
			}else if (fineRateFloatType.equals("02")&&fineRateType.equals("B"))
			{
				// Float type "02" adds the float directly to the rate before it is turned into a
				// daily rate, without the 0.01 factor that getExecuteRate uses.
				fine_rate =getPerDiemInterestRate(baseRateCode, baseRate+fineRateFloat, loanAccount.getBaseDays());			
			}else if (fineRateFloatType.equals("02")&&fineRateType.equals("L"))
			{
				fine_rate =getPerDiemInterestRate(baseRateCode, executeRate+fineRateFloat, loanAccount.getBaseDays());
			}else {
				throw new Exception("利率计算所需参数录入有误！");
			}
			// The daily fine rate is stored scaled by 10000.
			fineRate = fine_rate * 10000.0D;//乘以万分数			
		}
		return NumberTools.round(fineRate,7);
	}
	
	/**
	 * 根据业务类型取费用
	 * @param businessType   业务类型
	 * @param businessSubType 业务品种
	 * @param principal
	 * @param interest
	 * @param feeType
	 * @return
	 * @throws Exception
	 */
	public static double getAccountFee(String businessType,
			String businessSubType, double principal, double interest,
			String feeType) throws Exception {
		double feeAmount = 0;
		// 1、通过业务类型、业务品种取得该业务中设置的费用
		HashMap businessDefine =  BusinessTypeConfig.getBusinessDefineHashMap(businessType, businessSubType);
		// With no business definition, or missing fee keys, the fee stays 0.
		if (businessDefine!=null) {
		if (businessDefine.get("FEETYPE")!=null && businessDefine.get("FEEMETHOD")!=null
				&& businessDefine.get("FAREMONEYTTYPE")!=null) {
			String feeItemType = ""; // 费用类型
			String feeFunction = ""; // 费用收取方式
			String fareMoneyTType = ""; // 收费方式
										// =01收定额，02收本金比例，03收利息比例
			String amount = ""; // 费用收取金额
			String moneyProportion = ""; // 费用比例
			feeItemType = (String) businessDefine.get("FEETYPE");
			feeFunction = (String) businessDefine.get("FEEMETHOD");
			fareMoneyTType = (String) businessDefine.get("FAREMONEYTTYPE");
			amount = (String) businessDefine.get("AMOUNT");
			moneyProportion = (String) businessDefine.get("MONEYPROPORTION");
			// Only fee type "002" is charged, and only when its collection method matches the
			// requested feeType.
			if (feeItemType.equals("002") && feeFunction.equals(feeType)) {
				if ( fareMoneyTType.equals("01") && businessDefine.get("AMOUNT")!=null) { // 收定额
					feeAmount = Double.parseDouble(amount);
					
				} else if (fareMoneyTType.equals("02") && businessDefine.get("MONEYPROPORTION")!=null) { // 收本金比例
					// The proportion is a percentage, e.g. "1.5" on a principal of 10000 gives
					// 150.
					feeAmount = Double.parseDouble(moneyProportion)
							* principal / 100;
				} else if (fareMoneyTType.equals("03") && businessDefine.get("MONEYPROPORTION")!=null) { // 收利息比例
					feeAmount = Double.parseDouble(moneyProportion) * interest
							/ 100;
				}
			}
		  }
		}
		return NumberTools.round(feeAmount,2);
	}
}
