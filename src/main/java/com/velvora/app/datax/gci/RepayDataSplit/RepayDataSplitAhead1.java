/*
 * Turns early-repayment records into AS400 posting entries. preCheck must pass, meaning the deduct
 * and relative accounts are both non-blank; otherwise an empty list is returned. Each
 * AheadDeductData then yields at most one entry that combines principal, interest and poundage.
 * That entry debits the account carried on the record itself and credits the relative account,
 * with term 0 and the record's change serial.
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

public class RepayDataSplitAhead1 extends BasicRepayDataSplit{
	@Override
	public ArrayList<PamsAs400> executeSplit(
			ArrayList<DeductData> deductDataList,
			ArrayList<AheadDeductData> aheadDeductDataList,
			ArrayList<FareDetaill> fareDetList,
			ArrayList<AcctFeeInfoBatch> acctFeeInfoList,
			HashMap<String, DeductAccountInfo> deductAccountMap)throws Exception 
	{
		ArrayList<PamsAs400> as400DeductDatas = new ArrayList<PamsAs400>();
		//执行当前计划类所需数据预校验
		if(!this.preCheck(deductDataList, aheadDeductDataList, fareDetList, acctFeeInfoList, deductAccountMap)){
			return as400DeductDatas;
		}
		String deductAccNo = deductAccountMap.get("DeductAccNo").getAccountNo();
		String relativeAccNo = deductAccountMap.get("RelativeAccNo").getAccountNo();
		double aheadAmount = 0;
		for(int i=0;i<aheadDeductDataList.size();i++){
			AheadDeductData aheadDeductData = (AheadDeductData)aheadDeductDataList.get(i);
			//本金、利息及手续费合计
			aheadAmount = this.returnAheadCorp(aheadDeductData)+
				this.returnAheadInte(aheadDeductData)+
				this.returnPoundage(aheadDeductData);
			if(aheadAmount>0){
				// Each record gets its own serial, and the two optional accounts are left empty.
				as400DeductDatas.add(new PamsAs400(aheadDeductData.getPutOutNo(), aheadDeductData.getCurrency(), 
						aheadAmount,aheadDeductData.getDeductAccNo(),relativeAccNo, createDeductSerialNo(),
						"5", 0, "2",aheadDeductData.getChangeSerialNo(),"",""));
			}
		}
		
		return as400DeductDatas;
	}

	@Override
	public boolean preCheck(ArrayList<DeductData> deductDataList,ArrayList<AheadDeductData> aheadDeductDataList,
			ArrayList<FareDetaill> fareDetList,ArrayList<AcctFeeInfoBatch> acctFeeInfoList,HashMap<String, DeductAccountInfo> deductAccountMap) throws Exception{
		// Requires a non-empty aheadDeductDataList, since the loan number for error messages is
		// read from its first record.
		String PutOutNo = ((AheadDeductData)aheadDeductDataList.get(0)).getPutOutNo();
		boolean flag = true;
		//验证扣款账号是否存在
		if(deductAccountMap.get("DeductAccNo").getAccountNo()==null||
				deductAccountMap.get("DeductAccNo").getAccountNo().length()== 0){
			this.ErrorRecord(PutOutNo, "该借据扣款账号不存在！");	
			flag = false;
		}
		//验证400往来账号是否存在
		if(deductAccountMap.get("RelativeAccNo").getAccountNo()==null||
				deductAccountMap.get("RelativeAccNo").getAccountNo().length()== 0){
			this.ErrorRecord(PutOutNo, "该借据400往来账户不存在！");	
			flag = false;
		}
		return flag;
	}
}
