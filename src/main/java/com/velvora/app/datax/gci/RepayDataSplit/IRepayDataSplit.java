/*
 * Declares a contract for splitting repayment data for a loan. preCheck, documented as
 * initialization, receives the deduction, advance-deduction, fee-detail and account-fee lists plus
 * a map of deduction accounts keyed by string. execute then turns one LoanAccount into PamsAs400
 * records, and getErrorList returns the collected BatchErrorRecord entries.
 */
package com.velvora.app.datax.gci.RepayDataSplit;

import com.velvora.app.datax.gci.AcctFeeInfoBatch;
import com.velvora.app.datax.gci.AheadDeductData;
import com.velvora.app.datax.gci.BatchErrorRecord;
import com.velvora.app.datax.gci.DeductAccountInfo;
import com.velvora.app.datax.gci.DeductData;
import com.velvora.app.datax.gci.FareDetaill;
import com.velvora.app.datax.gci.LoanAccount;
import com.velvora.app.datax.gci.PamsAs400;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A field in an interface is implicitly public static final, so arrayListErrorRecord is one list
 * shared by every implementation and every call. Its reference cannot change, but its contents
 * can.
 */
public interface IRepayDataSplit {
	/**
	 * 初实化
	 */
	public boolean preCheck(ArrayList<DeductData> deductDataList,ArrayList<AheadDeductData> aheadDeductDataList,ArrayList<FareDetaill> fareDetaillList,ArrayList<AcctFeeInfoBatch> acctFeeInfoBatchList,HashMap<String, DeductAccountInfo> deductAccountMap) throws Exception;
	/**
	 * 执行整个拆分
	 */
	public ArrayList<PamsAs400> execute(LoanAccount loan)  throws Exception;
	
	/**
	 * 返回错误记录列表
	 * @return
	 */

	public ArrayList<BatchErrorRecord> getErrorList();
	
	/**
	 * 用于存储错误的批量还款扣款数据
	 */
	public static ArrayList<BatchErrorRecord> arrayListErrorRecord =new ArrayList<BatchErrorRecord>();
}
