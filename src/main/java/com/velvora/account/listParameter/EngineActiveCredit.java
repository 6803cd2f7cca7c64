/*
 * Computes the highest approvable sum for active credit from profile-string parameters on the
 * ObjectBean. It starts from ActiveCreditSum. When the HIGHESTDEBT price is positive, it caps that
 * sum by the amount reversed from the debt ratio by the inherited calcMinEduReverse, fed with the
 * ActRate profile value.
 */
package com.velvora.account.listParameter;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.script.ScriptObject;

/**
 * 主动授信额度规则
 * 授信额度与按最高负债比反推的金额取较小值
 */
public class EngineActiveCredit extends ListCountExcuteUnit {
	//经过按倍数算、最高负债比反推算授信可用额度

	/**
	 * 按最高负债率规则
	 */
	protected double calcHighestBusinessSum(Transaction sqlca,ObjectBean objectBean, ScriptObject sc)throws Exception
	{
		double ActiveCreditSum = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "ActiveCreditSum"));//授信额度
		double PersonalIncomeMonthly = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "PersonalIncomeMonthly"));//税前月收入
		double FinancePay = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "FinancePay"));//家庭月度公共支出
		
		double retSIGCREDITMAXSUM = ActiveCreditSum;//授信额度
		//月收入不超过授信额度
		double tempSIGCREDITMAXSUM = PersonalIncomeMonthly>ActiveCreditSum?ActiveCreditSum:PersonalIncomeMonthly;
		
		//引入准入层参数及准入缩减比例
		double prmHIGHESTDEBT = getPrice(sc, "HIGHESTDEBT");//模型参数最高负债比
		double MinModelSum = 0d;
		// When HIGHESTDEBT is zero or negative, no reversal runs and the credit sum is returned
		// unchanged.
		if(prmHIGHESTDEBT>0){
			MinModelSum = calcMinEduReverse(calcActRate(objectBean), prmHIGHESTDEBT, tempSIGCREDITMAXSUM, FinancePay, objectBean.getBudgetReturnTerm(), objectBean.getActAnalysPar());
			printDebug("经过按倍数算、按最高负债比反推", "最大核定金额[取两者较小值]", Math.min(retSIGCREDITMAXSUM,MinModelSum),null);
			return Math.min(retSIGCREDITMAXSUM, MinModelSum);
		}
		
		printDebug("经过按倍数算", "最大核定金额", retSIGCREDITMAXSUM,null);
		return retSIGCREDITMAXSUM;
	}
	
	protected double calcActRate(ObjectBean objectBean) throws Exception{
		return DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "ActRate"));
	}
}
