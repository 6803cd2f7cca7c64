/*
 * Computes a loan quote and returns it as one '@'-joined string. execute first lets init fill the
 * bean's analysis factor and rate float from the script attributes. It then takes the subclass cap
 * from calcHighestBusinessSum, limits it by the requested sum and the configured minimum and
 * maximum, and drops it to whole thousands. From that amount it derives the actual rate and the
 * monthly payment. Subclasses run after init, so the bean's factor and float are already set when
 * they use calcMaxEdu, calcMinEduReverse and calcActRate.
 */
package com.velvora.account.listParameter;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.script.ScriptObject;

import java.text.DecimalFormat;

public abstract class ListCountExcuteUnit {
	
	/**
	 * Sentinel for init: a bean analysis factor equal to this counts as not given.
	 */
	public static final double ANALYSPAR_BLANK = 0.0;
	/**
	 * Sentinel for the bean's rate float. Only an exact match makes init load the configured
	 * float, so a bean left at its 0.0 default keeps 0.0.
	 */
	public static final double RATEFLOAT_BLANK = 0.0000101;
	public static final double CHECKBUSINESSSUM_MIN = 0.0;
	
	//保留小数点后2位、3位的格式
	private DecimalFormat df2 = new DecimalFormat("#.00"); 
	private DecimalFormat df3 = new DecimalFormat("#.000"); 
	
	/**
	 * Returns "S" followed by eight '@'-prefixed values: the configured analysis factor, rate
	 * float and ahead ratio, then the actual rate, the checked sum, the monthly pay, the
	 * configured minimum and the credit sum.
	 */
	public String execute(final Transaction sqlca, Object bean,
			final ScriptObject obj)throws Exception{
		
		ObjectBean ob = this.init(sqlca,bean, obj);
		
		double ANALYSPAR = this.getPrice(obj, "ANALYSPAR");
		double RATEFLOAT = this.getPrice(obj, "RATEFLOAT");
		double AHEADRATIO = this.getPrice(obj, "AHEADRATIO");
		double SigCreditMinSum = this.getPrice(obj, "SIGCREDITMINSUM");
		double SigCreditMaxSum = this.getPrice(obj, "SIGCREDITMAXSUM");
		
		// The cap is the smaller of the subclass result and the requested sum. It is then clamped,
		// floored to thousands and cut to two decimals; for example, minimum 10000, maximum 500000
		// and cap 123456.78 give 123000.0.
		double SIGCREDITBUSINESSSUM = this.cut2(this
				.afterPrecision(this.getValueInRegion(
						SigCreditMinSum, 
						SigCreditMaxSum,
						Math.min(this.calcHighestBusinessSum(sqlca, ob, obj), ob.getBusinessSum()))));
		Double ACTCHECKBUSINESSSUM = SIGCREDITBUSINESSSUM;
		//如果不为空，则对"核算单笔最高额放款金额"进行计算
		if (ob.getActCheckBusinessSum() > ListCountExcuteUnit.CHECKBUSINESSSUM_MIN) {
			// A positive checked sum on the bean can only lower the result, since it is compared
			// with the already clamped credit sum before the same clamp and rounding.
			ACTCHECKBUSINESSSUM = this.cut2(this
					.afterPrecision(this.getValueInRegion(
							SigCreditMinSum,
							SigCreditMaxSum,
							Math.min(SIGCREDITBUSINESSSUM, ob.getActCheckBusinessSum()))));
		}
		double ACTRATE = 0.0;
		double ACTMONTHPAY = 0.0;
		// Rate and payment stay 0.0 when the checked sum is zero, for example when the cap fell
		// below the configured minimum.
		if(ACTCHECKBUSINESSSUM > 0){
			ACTRATE = this.cut3(this.calcActRate(ob));
			ACTMONTHPAY = this.cut2(this.calcActMonthPay(ob,ACTCHECKBUSINESSSUM, ACTRATE));
		}
		
		String s = "S"
				+this.appendRes(ANALYSPAR)
				+this.appendRes(RATEFLOAT)
				+this.appendRes(AHEADRATIO)
				+this.appendRes(ACTRATE)
				+this.appendRes(ACTCHECKBUSINESSSUM)
				+this.appendRes(ACTMONTHPAY)
				+this.appendRes(SigCreditMinSum) //授信最小放款金额
				+this.appendRes(SIGCREDITBUSINESSSUM);//授信最大放款金额
		
		System.out.println("Final Result is "+s);
		return s;
	}
	
	/**
	 * 初始化各种参数
	 * @param sqlca
	 * @param o
	 * @param obj
	 * @return
	 */
	private ObjectBean init(final Transaction sqlca, final Object o,
			final ScriptObject obj){
		// Anything other than an ObjectBean fails here with ClassCastException. The same bean is
		// changed in place and returned.
		ObjectBean ob = (ObjectBean)o;
		//初始化分析系数
		if(ob.getActAnalysPar() == ListCountExcuteUnit.ANALYSPAR_BLANK){
			/*
			 *  Default can not be zero.
			 */
			final double analysPar = this.getPrice(obj,"ANALYSPAR");
			// A zero configured factor, which getPrice also yields on any read failure, becomes
			// 1.0. This keeps the monthly payment from collapsing to zero and keeps
			// calcMinEduReverse from returning 0.0.
			if(analysPar == 0.0)
				ob.setActAnalysPar(1.0); //为0时默认设定为1
			else
				ob.setActAnalysPar(analysPar);
			this.printDebug("ListCountExcuteUnit.init", "Default AnalysPar", ob.getActAnalysPar(), null);
		}else
			this.printDebug("ListCountExcuteUnit.init", "Given AnalysPar", ob.getActAnalysPar(), null);
		 
		if(ob.getActRateFloat() == ListCountExcuteUnit.RATEFLOAT_BLANK){
			ob.setActRateFloat(this.getPrice(obj,"RATEFLOAT"));
			this.printDebug("ListCountExcuteUnit.init", "Default RateFloat", ob.getActRateFloat(), null);
		}else
			this.printDebug("ListCountExcuteUnit.init", "Given RateFloat", ob.getActRateFloat(), null);
		return ob;
	}
	
	/**
	 * 计算最大核定金额
	 * @param sqlca
	 * @param ob
	 * @param obj
	 * @return 最大核定金额
	 * @throws Exception
	 */
	protected abstract double calcHighestBusinessSum(final Transaction sqlca,final ObjectBean ob,
			final ScriptObject obj)throws Exception;
	
	/**
	 * 判断放款金额是否在预设置之间
	 * @param finalMin
	 *            最小预置金额或放款金额或核定金额
	 * @param finalMax
	 *            最大预置金额或申请金额
	 * @param sum
	 *            计算金额
	 * @return 低于最小值时为0，超过最大值时为最大值，否则为计算金额
	 */
	private double getValueInRegion(double finalMin, double finalMax,
			double sum) {
		//最小预置金额或放款金额或核定金额
		if(sum < finalMin){
			// Below the minimum the amount drops to 0.0 rather than being raised; for example,
			// minimum 10000 and sum 8000 give 0.0.
			return 0.0;
		}
		//最大预置金额或申请金额
		if(sum > finalMax && finalMax >0){
			// A maximum of zero or less means no upper limit, so only a positive maximum trims the
			// sum.
			return finalMax;
		}
		return sum;
	}
	
	/**
	 * 千元保留精度
	 * 
	 * @param s
	 * @return 取整后舍去千元以下部分
	 */
	protected double afterPrecision(Double s){
		// Truncates to an int, then removes the remainder below 1000: 123456.78 becomes 123456 -
		// 456 = 123000. Negative input moves toward zero, so -1500 gives -1000.
		return s.intValue() - s.intValue() % 1000;
	}
	
	/**
	 * 计算实际利率
	 * @param ob
	 * @return 实际利率
	 * @throws Exception
	 */
	protected double calcActRate(final ObjectBean ob)throws Exception{
		//当前业务品种基准利率
		return InterestRateConfig.getBaseRateVaue("010", ob.getBudgetReturnTerm()) *//基准利率code010
			(1+(ob.getActRateFloat()/100.0));
	}
	
	/**
	 * 计算实际月还款额
	 * @param ob
	 * @param sum 放款金额
	 * @param rate 实际执行利率
	 * @return 月还款额乘以分析系数
	 * @throws Exception
	 */
	protected Double calcActMonthPay(final ObjectBean ob,double sum,double rate)throws Exception{
		// Builds a throwaway LoanBalance with fixed repayment settings, a 360-day base and a fixed
		// put-out date, so only the sum, rate and term vary. Maturity is the put-out date plus the
		// term in months.
		LoanBalance balance = new LoanBalance();
		balance.setReturnType("1");
		balance.setReturnPeriod("1");
		balance.setNormalBalance(sum);
		balance.setRateCode("01");
		balance.setExecuteRate(rate);
		balance.setBaseDays(360);
		balance.setPutOutDate("2009/01/01");
		balance.setLoanTerm(ob.getBudgetReturnTerm());
		balance.setMaturityDate(DateTools.getMaturityDate(balance.getPutOutDate(), 
						"M", balance.getLoanTerm()));
		balance.setRateMode("02");
		balance.init(balance);
		// The LoanBalance monthly payment is scaled by the bean's analysis factor, so a factor of
		// 1.2 turns 3000 into 3600.
		return balance.getMonthPay() * ob.getActAnalysPar();
	}
	
	/**
	 * 计算最大核定金额
	 * @param MonthIncome
	 * @param CreditRatio
	 * @param AllBusinessRatio
	 * @param PAGroupBusinessRatio
	 * @param AllFinanceSum
	 * @param PAFinanceSum
	 * @return
	 */
	protected Double calcMaxEdu(double MonthIncome,double CreditRatio,
			double AllBusinessRatio,double PAGroupBusinessRatio,
			double AllFinanceSum,double PAFinanceSum){
		//本行单笔最大放款额
		double l1 = MonthIncome * CreditRatio;
		this.printDebug("ListCountExcuteUnit.calcMaxEdu", "单笔最大核定金额",l1,null);
		//所有金融机构的无担保授信余额 - 所有金融机构冻结的授信额度
		double l2 = Math.max(MonthIncome * AllBusinessRatio-AllFinanceSum,0.0); 
		this.printDebug("ListCountExcuteUnit.calcMaxEdu", "所有金融机构的无担保授信剩余额度",l2,null);
		//平安集团无担保授信余额 - 平安集团内冻结的授信额度
		double l3 = Math.max(MonthIncome * PAGroupBusinessRatio-PAFinanceSum,0.0);
		this.printDebug("ListCountExcuteUnit.calcMaxEdu", "平安集团的无担保授信剩余额度",l3,null);
		//取L2、L3的较小者，再与L1比较取较小值
		double l4 = Math.min(l2, l3);
		this.printDebug("ListCountExcuteUnit.calcMaxEdu", "Max CheckBusinessSum",
				Math.min(l1, l4), null);
		// Each headroom is floored at 0 before taking the minimum. For example, income 10000 with
		// ratios 5, 20 and 10 and used sums 120000 and 70000 gives min(50000, 80000, 30000) =
		// 30000.
		return Math.min(l1, l4);
	}
	
	/**
	 * 按最高负债比反推最高贷款额度
	 * 
	 * @param YearRate
	 *            年化执行利率
	 * @param HighestDebt
	 *            申请借款最高负债比
	 * @param MonthIncome
	 *            月工资收入
	 * @param FinancePay
	 *            在各大金融机构的月平均还款额
	 * @param BudgetReturnTerm
	 *            期限
	 * @param ActAnalysPar
	 *            Excel分析系数
	 * @return 最高贷款额度
	 */
	protected Double calcMinEduReverse(double YearRate,double HighestDebt,
			double MonthIncome,double FinancePay,int BudgetReturnTerm,double ActAnalysPar){
		//月工资收入可以为0
		if(YearRate <= 0 || HighestDebt <= 0 || ActAnalysPar <= 0 || BudgetReturnTerm <= 0){
			// A non-positive rate, debt ratio, factor or term returns 0.0, which makes the
			// caller's Math.min cap zero.
			this.printDebug("ListCountExcuteUnit.calcMinEduReverse", 
					"warning : YearRate/HighestDebt/ActAnalyspar/BudgetReturnTerm<", 0.0,null);
			return 0.0;
		}
		// 月执行利率
		double MonthRate = YearRate / 100.0 / 12.0; 
		this.printDebug("ListCountExcuteUnit.calcMinEduReverse", "Month Rate", MonthRate, null);
		// 最高月还款额
		double MonthPay = Math.max(HighestDebt/ 100.0
						* MonthIncome - FinancePay, 0.0); 
		// The allowed payment is the debt-ratio share of income minus existing monthly repayments,
		// floored at 0.
		this.printDebug("ListCountExcuteUnit.calcMinEduReverse", "Month Pay", MonthPay, null);
		// 最高贷款额度
		double CheckSum = MonthPay 
			* (Math.pow(1 + MonthRate, BudgetReturnTerm) - 1)
			/ (MonthRate * Math.pow(1 + MonthRate, BudgetReturnTerm)) / ActAnalysPar;
		// Present value of a level monthly payment over the term, divided by the factor. For rate
		// 6, debt 50, income 10000, existing 2000, 12 months and factor 1, this gives 3000 ×
		// 11.619 ≈ 34857.
		this.printDebug("ListCountExcuteUnit.calcMinEduReverse", "Max CheckBusinessSum", CheckSum, null);
		return CheckSum;
	}
	
	protected Double getPrice(ScriptObject obj, String code) {
		try {
			// Any exception while reading or converting, including a null obj, yields 0.0, so
			// callers treat zero as not configured.
			return DataConvert.toDouble(String.valueOf(obj.getAttribute(code)));
		} catch (Exception e) {
			return 0.0;
		}
	}
	
	/**
	 * 小数点保留2位
	 */
	private double cut2(double s){
		// DecimalFormat rounds half-even by default. A value under 1 formats as, for example,
		// ".50", which Double.valueOf still parses.
		return Double.valueOf(df2.format(s));
	}
	
	/**
	 * 小数点保留3位
	 */
	private double cut3(double s){
		return Double.valueOf(df3.format(s));
	}
	
	protected String appendRes(double v){
		// Double.toString switches to exponent form at 10^7 and above, so 12000000 appears as
		// "1.2E7" in the result.
		return "@"+Double.toString(v);
	}
	
	protected void printDebug(String functionName,
							String varName,
							double varValue,
							String desc){
		// A null desc adds nothing; otherwise desc is appended after a tab separator.
		desc = (desc == null) ? "" : " \t| (desc = "+desc+")";
		System.out.println("running=" + functionName + " \t| "
				+ varName + "=" + varValue + desc);
	}
}
