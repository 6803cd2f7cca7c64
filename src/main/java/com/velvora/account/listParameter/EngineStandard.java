/*
 * Caps the approvable amount for the standard case from the income, financing sums and payments in
 * the bean's profile-string parameters. It uses calcMaxEdu and adds the debt-based reverse cap
 * when one is configured.
 */
package com.velvora.account.listParameter;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.script.ScriptObject;

public class EngineStandard extends ListCountExcuteUnit{
	@Override
	protected double calcHighestBusinessSum(Transaction Sqlca,final ObjectBean bean,
			ScriptObject obj) throws Exception {
		//计算最高额原有单笔最大金额
		double MonthIncome = DataConvert.toDouble(StringFunction.getProfileString(bean.getOtherParams(), "PersonalIncomeMonthly"));
		double AllFinanceSum = DataConvert.toDouble(StringFunction.getProfileString(bean.getOtherParams(), "AllFinanceSum"));
		double PAFinanceSum = DataConvert.toDouble(StringFunction.getProfileString(bean.getOtherParams(), "PAFinanceSum"));
		double FinancePay = DataConvert.toDouble(StringFunction.getProfileString(bean.getOtherParams(), "FinancePay"));
		
		// Income-multiple cap: the smallest of the single-loan limit and the remaining headroom
		// across all institutions and within the group.
		double MaxEduByPrice = calcMaxEdu(MonthIncome,
					getPrice(obj, "BASECREDITRATE"),getPrice(obj, "BUSINESSRATE"),
					getPrice(obj, "GROUPCREDITRATE"),AllFinanceSum,PAFinanceSum);
		// Only a positive HIGHESTDEBT adds the debt cap. It uses the rate float, term and analysis
		// factor that init already placed on the bean, and the smaller cap wins.
		if(getPrice(obj, "HIGHESTDEBT") > 0){
			double MaxEduByDebt = calcMinEduReverse(calcActRate(bean),
					getPrice(obj, "HIGHESTDEBT"),MonthIncome,
					FinancePay,bean.getBudgetReturnTerm(),bean.getActAnalysPar());
			
			printDebug("经过按倍数算、按最高负债比反推", "最大核定金额[取两者较小值]", Math.min(MaxEduByPrice, MaxEduByDebt), null);
			return Math.min(MaxEduByPrice, MaxEduByDebt);
		}else{
			printDebug("经过按倍数算", "最大核定金额", MaxEduByPrice, null);
			return MaxEduByPrice;
		}
	}

}
