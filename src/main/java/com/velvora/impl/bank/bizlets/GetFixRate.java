/*
 * Finds the latest fixed monthly loan rate by running two other bizlets on the same transaction.
 * CalcTermMonth turns the term and its flag into a number of months. GetLoanRate then looks up the
 * FIX rate for the business type, subtype, that month count and the put-out date as the effective
 * date, and its string is returned unchanged.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
	根据期限标志、期限、起贷日取最新的固定月利率
*/
public class GetFixRate extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {

		//获取参数 业务品种、细分、期限标志、期限、起贷日
		String sBusinessType = (String)this.getAttribute("BusinessType");
        String sBusinessSubType = (String)this.getAttribute("BusinessSubType");
		String sLoanTermFlag = (String)this.getAttribute("LoanTermFlag");
        String sLoanTerm = (String)this.getAttribute("LoanTerm");
        String sPutOutDate = (String)this.getAttribute("PutOutDate");

		if(sBusinessType == null) sBusinessType = "";
        if(sBusinessSubType == null) sBusinessSubType = "";
		if(sLoanTermFlag == null) sLoanTermFlag = "";
		if(sLoanTerm == null) sLoanTerm = "";
        if(sPutOutDate == null) sPutOutDate = "";

		String sCalcLoanTerm = "0", sMonthRate = "0.0";

		//根据期限标志，将期限转换为月为单位的数值
		Bizlet bzCalcTermMonth = new CalcTermMonth();
		bzCalcTermMonth.setAttribute("LoanTermFlag", sLoanTermFlag);
		bzCalcTermMonth.setAttribute("LoanTerm", sLoanTerm);
		bzCalcTermMonth.setAttribute("PutOutDate", sPutOutDate);

		// The month count has to be computed first, because it becomes the LoanTerm passed to
		// GetLoanRate.
		sCalcLoanTerm = (String)bzCalcTermMonth.run(Sqlca);

		//取最新的月利率基准
		Bizlet bzGetLoanRate = new GetLoanRate();
		
		bzGetLoanRate.setAttribute("BusinessType", sBusinessType);
        bzGetLoanRate.setAttribute("BusinessSubType", sBusinessSubType);
		bzGetLoanRate.setAttribute("LoanTerm", sCalcLoanTerm);//月
		bzGetLoanRate.setAttribute("EffDate", sPutOutDate);
		bzGetLoanRate.setAttribute("RateType","FIX");//固定

		sMonthRate = (String)bzGetLoanRate.run(Sqlca);

		return sMonthRate;
	}	
}
