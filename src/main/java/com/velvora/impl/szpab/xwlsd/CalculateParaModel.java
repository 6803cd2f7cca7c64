/*
 * Calculator contract: init with a transaction and a loaded model, run, then read named results.
 */
package com.velvora.impl.szpab.xwlsd;

import com.velvora.are.sql.Transaction;

public interface CalculateParaModel {

	public void init(Transaction sqlca, CalculateModel calculateModel);
	public void run();
	public String getCalculateResult(String sParaName);
	
}
