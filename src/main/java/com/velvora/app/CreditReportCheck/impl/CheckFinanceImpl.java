/*
 * Declares the credit-report check contract: a batch check and a normal check of one document,
 * each returning a String.
 */
package com.velvora.app.CreditReportCheck.impl;

import com.velvora.are.sql.Transaction;

public interface CheckFinanceImpl {
		public String checkBatch(String DocNo,String SubDir,Transaction Sqlca, int batch_num);
		public String checkBatchNormal(String DocNo,Transaction Sqlca,int count);
	}
