/*
 * Computes the related-loan decision sum in two parts. First, SchemeNo chooses an upper limit and
 * an income figure. Second, a model sum is taken from the SIGCREDITMAXSUM price or, when
 * HIGHESTDEBT is positive, from the debt-ratio reversal on that income figure. The result is the
 * smaller of the upper limit and the model sum. Scheme "460" reads its limit from code_library
 * through the passed Transaction.
 */
package com.velvora.account.listParameter;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.script.ScriptObject;

/**
 * 关联贷款自主额度
 * 1.按方案确定额度上限和收入认定金额
 * 2.最高负债比大于0时按其反推金额，否则取单户最高额度参数
 * 3.最大核定金额取额度上限与上述金额的较小值
 */
public class EngineRelaLoanDecision extends ListCountExcuteUnit {

	/**
	 * 规则计数算法
	 */
	protected double calcHighestBusinessSum(Transaction sqlca,ObjectBean objectBean, ScriptObject sc)throws Exception 
	{
		double MonthlyPaymentSum = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "MonthlyPaymentSum"));//关联贷款月还款额
		double MultipleRatify = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "MultipleRatify"));//额度认定倍数
		double MultipleIncome = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "MultipleIncome"));//收入认定倍数
		double PersonalIncomeMonthly = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "PersonalIncomeMonthly"));//月收入总数
		double FinancePay = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "FinancePay"));//家庭月度公共支出

		String SchemeNo = DataConvert.toString(StringFunction.getProfileString(objectBean.getOtherParams(), "SchemeNo"));//方案编号
		String OfficialShipLevel = DataConvert.toString(StringFunction.getProfileString(objectBean.getOtherParams(), "OfficialShipLevel"));//官兵等级
		String CityType = DataConvert.toString(StringFunction.getProfileString(objectBean.getOtherParams(), "CityType"));//城市类型
		
		double MAXSUM = 0d;
		double incomeSum = 0d;
		// Scheme "450" uses fixed figures: a limit of 30000 and income capped at 20000, so an
		// income of 25000 counts as 20000.
		if("450".equals(SchemeNo)){
			//收入认定上限2万，额度上限3万
			MAXSUM = 30000;
			if(PersonalIncomeMonthly>20000)incomeSum = 20000;
			else incomeSum = PersonalIncomeMonthly;
		}else if("460".equals(SchemeNo)){
			//收入认定上限5万，额度上限按官兵等级和城市类型从代码表取
			String shipLevel = OfficialShipLevel == null ? null : OfficialShipLevel.replace("'", "''");
			ASResultSet rs = sqlca.getASResultSet("select attribute1,attribute2 from code_library where codeno='ShipLevel' and itemno='"+shipLevel+"' and isinuse='1'");
			// Only the first matching row is used. With no row, MAXSUM stays 0, so the result is
			// at most 0.
			if(rs.next()){
				double attribute1 = DataConvert.toDouble(rs.getString("attribute1"));
				double attribute2 = DataConvert.toDouble(rs.getString("attribute2"));
				// CityType "010" takes attribute1; any other value, including null, takes
				// attribute2.
				if("010".equals(CityType))MAXSUM = attribute1;
				else MAXSUM = attribute2;
			}
			rs.close();
			if(PersonalIncomeMonthly>50000)incomeSum = 50000;
			else incomeSum = PersonalIncomeMonthly;
		}else{
			// Other schemes derive both figures from the monthly payment. Example: payment 3000
			// with MultipleRatify 10 and MultipleIncome 2 gives a limit of 30000 and income of
			// 6000.
			MAXSUM = MonthlyPaymentSum*MultipleRatify;
			incomeSum = MonthlyPaymentSum*MultipleIncome;
		}
		
		//模型参数最高负债比反推金额
		double SIGCREDITMAXSUM = getPrice(sc, "SIGCREDITMAXSUM");
		// HIGHESTDEBT is fetched twice, once for this test and once for the call. When it is not
		// positive, the SIGCREDITMAXSUM price is used unchanged.
		if(getPrice(sc, "HIGHESTDEBT")>0){
			SIGCREDITMAXSUM = calcMinEduReverse(calcActRate(objectBean), getPrice(sc, "HIGHESTDEBT"), incomeSum, FinancePay, objectBean.getBudgetReturnTerm(), objectBean.getActAnalysPar());
		}
		
		// The debug line shows only the upper limit, not the final minimum.
		printDebug("按倍数计算", "最大核定金额", MAXSUM,null);
		return Math.min(MAXSUM, SIGCREDITMAXSUM);
	}
	
	/**
	 * The reversal rate comes from the ActRate profile value.
	 */
	protected double calcActRate(ObjectBean objectBean) throws Exception{
		return DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "ActRate"));
	}
}
