/*
 * Splits one loan's repayment records into AS400 posting entries and adds a monthly fee entry
 * alongside fine, interest and principal. After preCheck passes, it first posts fee rows whose pay
 * date matches no repayment record; this step is tried only when there are fewer repayment records
 * than fee rows. It then walks the repayment records, and for each one posts the unpaid fee for
 * that pay date, followed by fine, interest and principal. Any amount not above zero is skipped.
 * Every entry debits the deduct account: fees are credited to the fee account and the rest to the
 * relative account, and each entry gets its own serial.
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

public class RepayDataSplit1150060 extends BasicRepayDataSplit{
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
		String deductAccNo1 = (deductAccountMap.get("DeductAccNo1")==null)?"":deductAccountMap.get("DeductAccNo1").getAccountNo();
		String deductAccNo2 = (deductAccountMap.get("DeductAccNo2")==null)?"":deductAccountMap.get("DeductAccNo2").getAccountNo();
		String relativeAccNo = deductAccountMap.get("RelativeAccNo").getAccountNo();
		String xbFareAccNo = deductAccountMap.get("XBFareAccNo").getAccountNo();
		
		//---如果某期未还款此时应记录收取月贴费
		if(deductDataList.size()<fareDetList.size()){
			for(int i=0;i<fareDetList.size();i++){
				FareDetaill fareDetaill = (FareDetaill)fareDetList.get(i);
				boolean flag=false;
				for(int j=0;j<deductDataList.size();j++){
					DeductData dataData = (DeductData)deductDataList.get(j);
					// Dates are compared as strings with equals, so a fee row counts as matched
					// only when its date text is identical.
					if(dataData.getPayDate().equals(fareDetaill.getPayDate())){
						flag = true;
					}
				}
				if(!flag){
					// The unpaid remainder is pay money minus actual money, e.g. 30 - 10 = 20;
					// fully paid or overpaid rows post nothing.
					if(fareDetaill.getPayMoney()-fareDetaill.getActualMoney()>0){
						as400DeductDatas.add(new PamsAs400(fareDetaill.getPutOutNo(), fareDetaill.getCurrency(), fareDetaill.getPayMoney()-fareDetaill.getActualMoney(),
								deductAccNo,xbFareAccNo, createDeductSerialNo(),
								"3", fareDetaill.getSterm(), "1","",deductAccNo1,deductAccNo2));
					}
				}
			}
		}
		//---根据还款计划记录对应的收款信息
		for(int i=0;i<deductDataList.size();i++){
			DeductData deductData = (DeductData)deductDataList.get(i);
			//收取月贴费
			double monFareAmt = returnFareAmount(deductData.getPayDate(),fareDetList);
			if(monFareAmt>0){
				as400DeductDatas.add(new PamsAs400(deductData.getPutOutNo(), deductData.getCurrency(), 
						monFareAmt,deductAccNo,xbFareAccNo, createDeductSerialNo(),
						"3", deductData.getSTerm(), "1","",deductAccNo1,deductAccNo2));
			}
			//罚息
			double fine = returnFine(deductData);
			if(fine>0){
				as400DeductDatas.add(new PamsAs400(deductData.getPutOutNo(), deductData.getCurrency(), 
						fine,deductAccNo,relativeAccNo, createDeductSerialNo(),
						"2", deductData.getSTerm(), "1","",deductAccNo1,deductAccNo2));
			}
			double inte = returnInte(deductData);
			if(inte>0){
				as400DeductDatas.add(new PamsAs400(deductData.getPutOutNo(), deductData.getCurrency(), 
						inte,deductAccNo,relativeAccNo, createDeductSerialNo(),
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
		String PutOutNo = "";
		// With no repayment records, the loan number comes from the first fee row. With neither
		// records nor fee rows, the method returns false without logging anything, and
		// executeSplit returns an empty list.
		if(deductDataList.size()==0){
			if(fareDetList==null||fareDetList.size()==0){
				return false;
			}
			PutOutNo = ((FareDetaill)fareDetList.get(0)).getPutOutNo();
		}else{
			PutOutNo = ((DeductData)deductDataList.get(0)).getPutOutNo();
		}
		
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
		//验证小消保费收取账号是否存在
		if(deductAccountMap.get("XBFareAccNo").getAccountNo()==null||
				deductAccountMap.get("XBFareAccNo").getAccountNo().length()== 0){
			this.ErrorRecord(PutOutNo, "该借据小消保费收取账户不存在！");	
			flag = false;
		}
		return flag;
	}
	
	//获取传入期供月份下的月贴费总金额（可能传入数据中存在多个月份的贴费信息）
	private double returnFareAmount(String thisDate,ArrayList<FareDetaill> fareDetList){
		double fareAmount = 0;
		for(int i=0;i<fareDetList.size();i++){
			FareDetaill fareDetaill = (FareDetaill)fareDetList.get(i);
			if(thisDate.equals(fareDetaill.getPayDate())){
				fareAmount = fareAmount + fareDetaill.getPayMoney()-fareDetaill.getActualMoney();
			}
		}
		return fareAmount;
	}
}
