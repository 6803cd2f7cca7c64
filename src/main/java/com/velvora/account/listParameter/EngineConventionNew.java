package com.velvora.account.listParameter;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.script.ScriptObject;

/**
 * 常规业务规则
 * 1.按倍数计算最大额度
 * 2.按最高负债比反推，与按倍数算结果取较小值
 */
public class EngineConventionNew extends ListCountExcuteUnit {
	//经过按倍数算、最高负债比反推算授信可用额度

	/**
	 * 按倍数算规则
	 */
	protected double calcHighestBusinessSum(Transaction sqlca,ObjectBean objectBean, ScriptObject sc)throws Exception
	{
		double PersonalIncomeMonthly = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "PersonalIncomeMonthly"));//月平均工资总额
		double AllFinanceSum = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "AllFinanceSum"));//社保费年缴纳基数（公司员工总和）
		double PAFinanceSum = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "PAFinanceSum"));//单年最高累计入账金额（申请人）+一年内转账本人账户本金
		double FinancePay = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "FinancePay"));//家庭月度公共支出
		
		double retSIGCREDITMAXSUM = calcMaxEdu(PersonalIncomeMonthly,
												getPrice(sc, "BASECREDITRATE"),
												getPrice(sc, "BUSINESSRATE"),
												getPrice(sc, "GROUPCREDITRATE"),
												AllFinanceSum,
												PAFinanceSum);
		
		//引入准入层参数及准入缩减比例（最高负债比）
		double prmHIGHESTDEBT = getPrice(sc, "HIGHESTDEBT");//模型参数最高负债比
		double MinModelSum = 0d;
		// Example: a multiple-based amount of 200000 and a reversal of 150000 give 150000. If
		// HIGHESTDEBT is 0, the 200000 stands.
		if(prmHIGHESTDEBT>0){
			// The full monthly income goes into the reversal here, without the cap applied by the
			// active-credit rule.
			MinModelSum = calcMinEduReverse(calcActRate(objectBean), prmHIGHESTDEBT, PersonalIncomeMonthly, FinancePay, objectBean.getBudgetReturnTerm(), objectBean.getActAnalysPar());
			printDebug("经过按倍数算、按最高负债比反推", "最大核定金额[取两者较小值]", Math.min(retSIGCREDITMAXSUM,MinModelSum),null);
			return Math.min(retSIGCREDITMAXSUM, MinModelSum);
		}
		
		printDebug("经过按倍数算", "最大核定金额", retSIGCREDITMAXSUM,null);
		return retSIGCREDITMAXSUM;
	}
	
	/**
	 * The reversal rate comes from the ActRate profile value, not from a model price.
	 */
	protected double calcActRate(ObjectBean objectBean) throws Exception{
		return DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "ActRate"));
	}
}
