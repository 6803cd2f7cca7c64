/*
 * Handles an early repayment for a loan. HandTransScheduler reads the loan's first change record,
 * the early-payment map and the business date, and swaps in a new deduct account when the map
 * supplies one. ReadyEntryData writes no entries.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransAheadPay;
import com.velvora.account.change.LoanChange;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 提前还款
 *
 */
public class TransPayAhead extends WriteAccount{
	public void ReadyEntryData(LoanObject loanObject) throws Exception {
		
	}

	public void HandTransScheduler(LoanObject loanObject,Connection conn) throws Exception {
		LoanBalance loanBalance = (LoanBalance)loanObject;
		ArrayList loanChangeArray = loanBalance.getLoanChangeArray();
		// An empty change list makes get(0) throw IndexOutOfBoundsException, so the loan must
		// carry at least one change record.
		LoanChange loanChange = (LoanChange)loanChangeArray.get(0);
		HashMap aheadPayHashMap = loanBalance.getAheadPayHashMap();
		String deductDate = SystemConfig.getBusinessDate(conn);  //业务日期
		// The DEDUCTACCNO value, when present and converted with String.valueOf, replaces the loan's
		// deduct account whenever the result is non-empty.
		Object deductAccNoValue = aheadPayHashMap.get("DEDUCTACCNO");
		String newDeductAccNo = deductAccNoValue == null ? null : String.valueOf(deductAccNoValue);
		if (newDeductAccNo!=null && !"".equals(newDeductAccNo)){
			loanBalance.setDeDuctAccNo(newDeductAccNo);
		}
		TransAheadPay transAheadPay = new TransAheadPay();
	}
}
