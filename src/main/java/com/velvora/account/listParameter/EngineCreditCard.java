/*
 * Computes a large credit-card limit from three profile values. When other-bank card limits do not
 * exceed total card limits, it returns the smaller of two candidates. One is daily assets times
 * AVGDAILYASSETSRATE percent plus other-bank limits times TOTALCARDEDUOTHERSRATE percent. The
 * other is total limits times TOTALCARDEDUALLRATE percent. Otherwise it returns 0.
 */
package com.velvora.account.listParameter;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.script.ScriptObject;

/**
 * 信用卡大额授信业务规则
 * 1.他行信用卡授信额度*比例 + 近三个月日均资产*比例
 * 2.总信用卡授信额度*比例
 * 3.取两者较小值；他行额度大于总额度时为0
 */
public class EngineCreditCard extends ListCountExcuteUnit {

	/**
	 * 规则计数算法
	 */
	protected double calcHighestBusinessSum(Transaction sqlca,ObjectBean objectBean, ScriptObject sc)throws Exception 
	{
		double TotalCardEDuOthers = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "TotalCardEDuOthers"));//他行信用卡授信额度
		double TotalCardEDuAll = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "TotalCardEDuAll"));//总信用卡授信额度
		double AvgDailyAssets = DataConvert.toDouble(StringFunction.getProfileString(objectBean.getOtherParams(), "AvgDailyAssets"));//申请人进近3月金融资产日均
		
		double TotalCardEDuAllSum = 0d;
		double MBHAndAssetSum = 0d;
		
		// Equal values pass the test; only other-bank limits strictly above the total lead to 0.
		if(TotalCardEDuOthers<=TotalCardEDuAll){//他行授信额度不大于总授信额度
			// The rates are percentages, hence the /100. Example: assets 100000 at 50 plus other
			// limits 200000 at 30 give 50000+60000=110000. Total limits 300000 at 40 give 120000,
			// so the method returns 110000.
			MBHAndAssetSum = AvgDailyAssets*getPrice(sc, "AVGDAILYASSETSRATE")/100 + TotalCardEDuOthers*getPrice(sc, "TOTALCARDEDUOTHERSRATE")/100;
			printDebug("按倍数计算", "总信用卡授信额度（不含我行）额度", TotalCardEDuOthers*getPrice(sc, "TOTALCARDEDUOTHERSRATE")/100,null);
			printDebug("按倍数计算", "我行近三个月日均资产", AvgDailyAssets*getPrice(sc, "AVGDAILYASSETSRATE")/100,null);
			printDebug("按倍数计算", "总信用卡授信额度（不含我行）+我行近三个月日均资产", MBHAndAssetSum,null);
			
			TotalCardEDuAllSum = TotalCardEDuAll*getPrice(sc, "TOTALCARDEDUALLRATE")/100;
			printDebug("按倍数计算", "总信用卡授信额度", TotalCardEDuAllSum,null);
			printDebug("按倍数计算", "最大核定金额", Math.min(MBHAndAssetSum,TotalCardEDuAllSum),null);
			return Math.min(MBHAndAssetSum,TotalCardEDuAllSum);
		}
		
		return 0d;
	}
}
