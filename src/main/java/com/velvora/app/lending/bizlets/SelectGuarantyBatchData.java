/*
 * Reports whether a loan can be processed. It returns "BatchStatus" when the acct_loan row has
 * batchstatus '1', "Doing" when acct_overdue_loan_dm holds a row for the loan with isdeal '1' and
 * DealFlag '0', and "Success" otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 判断借据是否处于批扣或正在处理中
 */
public class SelectGuarantyBatchData extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception
	{
		String sSerialNo = (String)this.getAttribute("SerialNo");//借据流水号
		
		//查询借据批扣标志
		String sCounts = Sqlca.getString("select count(1) from acct_loan where serialno='"+String.valueOf(sSerialNo).replace("'","''")+"' and batchstatus='1'");
		// The batch check runs first, so a loan matching both conditions reports "BatchStatus".
		// count(1) always yields a number, which Integer.parseInt reads.
		if(Integer.parseInt(sCounts)>0){
			return "BatchStatus";
		}
		
		//查询是否正在处理
		String sCounts1 = Sqlca.getString("select count(1) from acct_overdue_loan_dm dm where dm.loanserialno ='"+String.valueOf(sSerialNo).replace("'","''")+"' and dm.isdeal='1' and dm.DealFlag='0'");
		if(Integer.parseInt(sCounts1)>0){
			return "Doing";
		}
		
		return "Success";
	}
}
