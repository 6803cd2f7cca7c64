/*
 * Computes the POS rule sum as twice the six-month average monthly settlement plus daily assets
 * times the AVGDAILYASSETSRATE percent. The result is then capped by the amount on the application
 * sheet.
 */
package com.velvora.account.listParameter;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.script.ScriptObject;

/**
 * POS及刷卡设备业务规则
 * 1.近6个月平均月结算额*2 + 日均资产*对应倍数，与申请表中金额取较小值
 */
public class EnginePOS extends ListCountExcuteUnit {

	/**
	 * 规则计数算法
	 */
	protected double calcHighestBusinessSum(Transaction sqlca,ObjectBean objectBean, ScriptObject sc)throws Exception 
	{
		double BusinessSumInSheet = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "BusinessSumInSheet"));//申请表中的金额
		double Avg6MonStlAmt = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "Avg6MonStlAmt"));//近6个月平均月结算额
		double AvgDailyAssets = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "AvgDailyAssets"));//申请人进近3月金融资产日均
		
		double resultSum = Avg6MonStlAmt*2+AvgDailyAssets*getPrice(sc, "AVGDAILYASSETSRATE")/100;
		printDebug("按倍数计算", "最大核定金额", resultSum,null);
		// The debug line shows the uncapped sum. Example: settlement 40000 and assets 100000 at 20
		// give 100000, and a sheet amount of 60000 makes the result 60000.
		return Math.min(resultSum,BusinessSumInSheet);
	}
}
