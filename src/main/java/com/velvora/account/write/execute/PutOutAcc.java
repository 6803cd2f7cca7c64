/*
 * Handles the put-out posting type by running GetPutOutData.PutOutAccSelf and then
 * TransFareSW.FareRepayAcc ("SWPutOutApply") on the given connection.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.GetPutOutData;
import com.velvora.account.Deal.TransFareSW;
import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;

import java.sql.Connection;

/**
 * 放款记账
 */
public class PutOutAcc extends WriteAccount  {

	@Override
	public void HandTransScheduler(LoanObject loanObject, Connection SqlcaRecord)
			throws Exception {
		BusinessPutOut mPutOut = (BusinessPutOut) loanObject;
		GetPutOutData putOutData = new GetPutOutData();
		putOutData.PutOutAccSelf(mPutOut, SqlcaRecord);
		TransFareSW fareSW = new TransFareSW();
		fareSW.FareRepayAcc(mPutOut, "SWPutOutApply", SqlcaRecord);
	}

	/**
	 * Empty body, so this type prepares no entry rows.
	 */
	@Override
	public void ReadyEntryData(LoanObject loanObject) throws Exception {
	}

}
