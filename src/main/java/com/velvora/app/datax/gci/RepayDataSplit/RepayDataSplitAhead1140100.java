/*
 * Turns early-repayment records, plus any unpaid monthly fees, into AS400 posting entries that all
 * share one serial number. After preCheck passes, each early-repayment record gives one entry
 * combining principal, interest and poundage. If the unpaid fees across all fee rows then total
 * more than zero, one more entry with code "16" is added. That fee entry reuses the loan,
 * currency, debit account and change serial left by the last early-repayment record, so the loop
 * must run first.
 */
package com.velvora.app.datax.gci.RepayDataSplit;

import com.velvora.app.datax.gci.AcctFeeInfoBatch;
import com.velvora.app.datax.gci.AheadDeductData;
import com.velvora.app.datax.gci.DeductAccountInfo;
import com.velvora.app.datax.gci.DeductData;
import com.velvora.app.datax.gci.FareDetaill;
import com.velvora.app.datax.gci.PamsAs400;

import java.util.ArrayList;
import java.util.HashMap;

public class RepayDataSplitAhead1140100 extends BasicRepayDataSplit{
	@Override
	public ArrayList<PamsAs400> executeSplit(ArrayList<DeductData> deductDataList, ArrayList<AheadDeductData> aheadDeductDataList,
			ArrayList<FareDetaill> fareDetList,ArrayList<AcctFeeInfoBatch> acctFeeInfoList,HashMap<String, DeductAccountInfo> deductAccountMap)
					throws Exception 
	{
		ArrayList<PamsAs400> as400DeductDatas = new ArrayList<PamsAs400>();
		//执行当前计划类所需数据预校验
		if(!this.preCheck(deductDataList, aheadDeductDataList, fareDetList, acctFeeInfoList, deductAccountMap)){
			return as400DeductDatas;
		}
		
		String deductAccNo = deductAccountMap.get("DeductAccNo").getAccountNo();
		String relativeAccNo = deductAccountMap.get("RelativeAccNo").getAccountNo();
		
		double aheadAmount = 0;
		String rDeductAccount = "";//提前还款扣款账号
		String rPutoutNo = "";
		String rCurrency = "";
		String rReversalNo = "";//提前还款变更流水号
		// Created once before the loop, so every entry from this call carries the same serial.
		String rDeductSerialNo = this.createDeductSerialNo();//提前还款公用流水号
		//提前还款数据
		for(int i=0;i<aheadDeductDataList.size();i++){
			AheadDeductData aheadData = (AheadDeductData)aheadDeductDataList.get(i);
			// These values are overwritten on each pass. After the loop they hold the last
			// record's values, which the fee entry below relies on.
			rDeductAccount = aheadData.getDeductAccNo();
			rReversalNo = aheadData.getChangeSerialNo();
			rPutoutNo = aheadData.getPutOutNo();
			rCurrency = aheadData.getCurrency();
			aheadAmount = this.returnAheadCorp(aheadData)+
					this.returnAheadInte(aheadData)+
					this.returnPoundage(aheadData);
			if(aheadAmount>0){
				as400DeductDatas.add(new PamsAs400(rPutoutNo, rCurrency, 
						aheadAmount,rDeductAccount,relativeAccNo, rDeductSerialNo,
						"5", 0, "2",rReversalNo,"",""));
			}
		}
		//月贴费
		if(this.returnFareAmount(fareDetList)>0){
			as400DeductDatas.add(new PamsAs400(rPutoutNo, rCurrency, 
					this.returnFareAmount(fareDetList),rDeductAccount,relativeAccNo, rDeductSerialNo,
					"16", 0, "2",rReversalNo,"",""));
		}
		
		return as400DeductDatas;
	}

	// 获取传入数据中全部月贴费的未收总金额
	private double returnFareAmount(ArrayList<FareDetaill> fareDetList) {
		// Example: rows of 30/10 and 15/0 give 20 + 15 = 35; an empty list gives 0.
		double fareAmount = 0;
		for (int i = 0; i < fareDetList.size(); i++) {
			FareDetaill fareDetaill = (FareDetaill) fareDetList.get(i);
			fareAmount += fareDetaill.getPayMoney() - fareDetaill.getActualMoney();
		}
		return fareAmount;
	}

	@Override
	public boolean preCheck(ArrayList<DeductData> deductDataList, ArrayList<AheadDeductData> aheadDeductDataList,
			ArrayList<FareDetaill> fareDetList, ArrayList<AcctFeeInfoBatch> acctFeeInfoList,
			HashMap<String, DeductAccountInfo> deductAccountMap) throws Exception {
		// Requires a non-empty aheadDeductDataList, since its first record supplies the loan
		// number for error messages.
		String PutOutNo = ((AheadDeductData) aheadDeductDataList.get(0)).getPutOutNo();
		boolean flag = true;
		// 验证扣款账号是否存在
		if (deductAccountMap.get("DeductAccNo").getAccountNo() == null
				|| deductAccountMap.get("DeductAccNo").getAccountNo().length() == 0) {
			this.ErrorRecord(PutOutNo, "该借据扣款账号不存在！");
			flag = false;
		}
		// 验证400往来账号是否存在
		if (deductAccountMap.get("RelativeAccNo").getAccountNo() == null
				|| deductAccountMap.get("RelativeAccNo").getAccountNo().length() == 0) {
			this.ErrorRecord(PutOutNo, "该借据400往来账户不存在！");
			flag = false;
		}
		return flag;
	}
}
