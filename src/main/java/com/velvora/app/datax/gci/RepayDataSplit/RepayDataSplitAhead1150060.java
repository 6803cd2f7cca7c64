/*
 * Turns each early-repayment record into ledger postings. The first posting moves the summed
 * principal, interest and poundage from the record's deduct account to the relative account. The
 * second moves any outstanding fare amount to the fare-collection account, and both postings share
 * one generated serial number. preCheck confirms that the three account map entries carry
 * non-empty numbers. returnFareAmount sums the unpaid fare details and then uses fareAmountCheck
 * to decide whether that sum is kept.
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

public class RepayDataSplitAhead1150060  extends BasicRepayDataSplit {
	
	@Override
	public ArrayList<PamsAs400> executeSplit(ArrayList<DeductData> deductDataList, ArrayList<AheadDeductData> aheadDeductDataList, ArrayList<FareDetaill> fareDetaillList, ArrayList<AcctFeeInfoBatch> acctFeeInfoBatchList, HashMap<String, DeductAccountInfo> accountHashMap) throws Exception {
		ArrayList<PamsAs400> pamsAs400to400List = new ArrayList<PamsAs400>();
		
		String deductAccNo = (accountHashMap.get("DeductAccNo")).getAccountNo();//第三方资金护存账户
		String relativeAcc = (accountHashMap.get("RelativeAccNo")).getAccountNo();//400往来账户
		String FareinUpAcc = (accountHashMap.get("XBFareAccNo")).getAccountNo();//小微保费收取账户
		
		for(int i = 0; i< aheadDeductDataList.size(); i++){
			AheadDeductData aheadDeductData = aheadDeductDataList.get(i);
			//计算本次批量入账总共应入的金额
			double allMoney = returnAheadCorp(aheadDeductData) + returnAheadInte(aheadDeductData) + returnPoundage(aheadDeductData);
			
			// A new serial number is drawn for every record, even one with nothing to post, so the
			// principal and fare postings of one record share a batch number.
			String serialNo = createDeductSerialNo();//批次号
			// A record whose three amounts sum to zero or less gets no principal posting, though
			// its fare posting may still be added.
			if(allMoney > 0){
				pamsAs400to400List.add(new PamsAs400(aheadDeductData.getPutOutNo(), aheadDeductData.getCurrency(), 
						allMoney, 
						aheadDeductData.getDeductAccNo(), relativeAcc, serialNo, "5", 0, "2", aheadDeductData.getChangeSerialNo(),"",""));
			}
			
			//生成收取保费交易
			double fareMoney = returnFareAmount(aheadDeductData.getPayDate(),fareDetaillList,deductDataList);
			if(fareMoney > 0){
				pamsAs400to400List.add(new PamsAs400(aheadDeductData.getPutOutNo(), aheadDeductData.getCurrency(), 
						fareMoney, 
						aheadDeductData.getDeductAccNo(), FareinUpAcc, serialNo, "10", 0, "2",aheadDeductData.getChangeSerialNo(),"",""));
			}
		}
		return pamsAs400to400List;
	}
	
	@Override
	public boolean preCheck(ArrayList<DeductData> deductDataList, ArrayList<AheadDeductData> aheadDeductDataList, ArrayList<FareDetaill> fareDetaillList, ArrayList<AcctFeeInfoBatch> acctFeeInfoBatchList, HashMap<String, DeductAccountInfo> accountHashMap) throws Exception {
		boolean flag = true;
		// Errors are logged against the first record's put-out number, so an empty list throws
		// here before any account is checked.
		String putoutno = aheadDeductDataList.get(0).getPutOutNo();
		//检查信贷账户
		String deductAccNo = (accountHashMap.get("DeductAccNo")).getAccountNo();//第三方资金护存账户
		// Every check runs even after one fails, so all missing accounts are recorded in a single
		// pass.
		if(deductAccNo == null || deductAccNo.length() == 0){
			ErrorRecord(putoutno, "该借据扣款账号不存在！");
			flag = false;
		}
		
		String relativeAcc = (accountHashMap.get("RelativeAccNo")).getAccountNo();//400往来账户
		if(relativeAcc == null || relativeAcc.length() == 0){
			ErrorRecord(putoutno, "该借据400往来账户不存在！");
			flag = false;
		}
	
		String FareinUpAcc = (accountHashMap.get("XBFareAccNo")).getAccountNo();//小微保费收取账户
		if(FareinUpAcc == null || FareinUpAcc.length() == 0){
			ErrorRecord(putoutno, "该借据小微保费收取账户不存在！");
			flag = false;
		}

		return flag;
	}
	
	private double returnFareAmount(String ahaedetdate ,ArrayList<FareDetaill> fareDetaillList, ArrayList<DeductData> deductDataList){
		double fareAmt = 0.0;
		for(int i = 0; i < fareDetaillList.size(); i++){
			FareDetaill fareDetaill =  (FareDetaill)fareDetaillList.get(i);
			// Dates are compared as strings, so a detail counts when its pay date sorts at or
			// after the repayment date in text order.
			if(ahaedetdate.compareTo(fareDetaill.getPayDate()) <= 0){
				// Only the unpaid remainder is added; a detail with 30 due and 10 paid adds 20.
				fareAmt = fareAmt + fareDetaill.getPayMoney() - fareDetaill.getActualMoney();
			}
		}
		
		//只收取提前还款当期后不存在未还部分的费用
		if(!fareAmountCheck(ahaedetdate, deductDataList))fareAmt = 0.0;
		return fareAmt;
	}
	
	/**
	 * Returns false when any deduct record falls on the repayment date, which makes
	 * returnFareAmount drop the whole fare sum to zero.
	 */
	private boolean fareAmountCheck(String repaydate,ArrayList<DeductData> deductDataList){
		boolean flag = true;
		for (int i = 0; i < deductDataList.size(); i++) {
			if(repaydate.equals(deductDataList.get(i).getPayDate()))flag = false;
		}
		
		return flag;
	}
}
