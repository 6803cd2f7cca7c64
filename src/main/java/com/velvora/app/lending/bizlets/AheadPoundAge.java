/*
 * Works out a prepayment fee by handing the customer flag, loan number and prepayment date to
 * GetDefaultBalance as attributes and converting its text result to a double. run itself returns
 * null, so the fee comes only from calling AheadPoundCalcu directly.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class AheadPoundAge extends Bizlet {

	/**
	 * 提前还款手续费计算方法
	 */
	public double  AheadPoundCalcu(String sAheadCorp,String sPutoutNo,String sAheadDate,Transaction Sqlca) throws Exception {
		Bizlet SumBalance = new GetDefaultBalance();
		SumBalance.setAttribute("AheadCorp", sAheadCorp);
		SumBalance.setAttribute("PutoutNo", sPutoutNo);
		SumBalance.setAttribute("AheadDate", sAheadDate);
		double dReturn = DataConvert.toDouble((String) SumBalance.run(Sqlca));
		return dReturn;
	}

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		return null;
	}
}
