/*
 * Splits one loan's scheduled repayment records into posting entries for the AS400 side.
 * executeSplit first runs preCheck, which logs a message for each required account that is blank
 * and returns false if any is; in that case an empty list comes back. Otherwise each DeductData
 * yields up to three entries, in the order fine, interest, principal. Each entry gets its own
 * serial from createDeductSerialNo and is skipped when its amount is not above zero. Fine and
 * interest are taken from the interest-subsidy account, and principal from the deduct account.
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

public class RepayDataSplit1150020 extends BasicRepayDataSplit{
	@Override
	public ArrayList<PamsAs400> executeSplit(
			ArrayList<DeductData> deductDataList,
			ArrayList<AheadDeductData> aheadDeductDataList,
			ArrayList<FareDetaill> fareDetList,
			ArrayList<AcctFeeInfoBatch> acctFeeInfoList,
			HashMap<String, DeductAccountInfo> deductAccountMap) 
			throws Exception 
	{
		ArrayList<PamsAs400> as400DeductDatas = new ArrayList<PamsAs400>();
		//执行当前计划类所需数据预校验
		if(!this.preCheck(deductDataList, aheadDeductDataList, fareDetList, acctFeeInfoList, deductAccountMap)){
			return as400DeductDatas;
		}
		// The DeductAccNo, RelativeAccNo and DsInteAccNo entries must exist in the map, or these
		// reads throw; preCheck has already checked that their account numbers are non-blank.
		// DeductAccNo1 and DeductAccNo2 are optional and become "" when absent.
		String deductAccNo = deductAccountMap.get("DeductAccNo").getAccountNo();
		String deductAccNo1 = (deductAccountMap.get("DeductAccNo1")==null)?"":deductAccountMap.get("DeductAccNo1").getAccountNo();
		String deductAccNo2 = (deductAccountMap.get("DeductAccNo2")==null)?"":deductAccountMap.get("DeductAccNo2").getAccountNo();
		String relativeAccNo = deductAccountMap.get("RelativeAccNo").getAccountNo();
		String dsIntAcc = deductAccountMap.get("DsInteAccNo").getAccountNo();
		
		for(int i=0;i<deductDataList.size();i++){
			DeductData deductData = (DeductData) deductDataList.get(i);
			//罚息
			double fine = returnFine(deductData);
			if(fine>0){
				// Fine entry tagged "2", with the record's term, "1" and an empty change serial;
				// the two optional accounts are passed along unchanged.
				as400DeductDatas.add(new PamsAs400(deductData.getPutOutNo(), deductData.getCurrency(), 
						fine,dsIntAcc,relativeAccNo, createDeductSerialNo(),
						"2", deductData.getSTerm(), "1","",deductAccNo1,deductAccNo2));
			}
			double inte = returnInte(deductData);
			if(inte>0){
				as400DeductDatas.add(new PamsAs400(deductData.getPutOutNo(), deductData.getCurrency(), 
						inte,dsIntAcc,relativeAccNo, createDeductSerialNo(),
						"1", deductData.getSTerm(), "1","",deductAccNo1,deductAccNo2));
			}
			double corp = returnCorp(deductData);
			if(corp>0){
				as400DeductDatas.add(new PamsAs400(deductData.getPutOutNo(), deductData.getCurrency(), 
						corp,deductAccNo,relativeAccNo, createDeductSerialNo(),
						"0", deductData.getSTerm(), "1","",deductAccNo1,deductAccNo2));
			}
		}
		return as400DeductDatas;
	}
	
	@Override
	public boolean preCheck(ArrayList<DeductData> deductDataList,ArrayList<AheadDeductData> aheadDeductDataList,
			ArrayList<FareDetaill> fareDetList,ArrayList<AcctFeeInfoBatch> acctFeeInfoList,HashMap<String, DeductAccountInfo> deductAccountMap) throws Exception{
		// Requires a non-empty deductDataList, since the loan number for error messages comes from
		// its first record.
		String PutOutNo = ((DeductData)deductDataList.get(0)).getPutOutNo();
		// Starts true and only ever goes false, so all three checks run and every blank account is
		// logged before the result is returned.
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
		//验证国家助学贷款贴息账户是否存在
		if(deductAccountMap.get("DsInteAccNo").getAccountNo()==null||
				deductAccountMap.get("DsInteAccNo").getAccountNo().length()== 0){
			this.ErrorRecord(PutOutNo, "该借据国家助学贷款贴息账户不存在！");	
			flag = false;
		}
		return flag;
	}
}
