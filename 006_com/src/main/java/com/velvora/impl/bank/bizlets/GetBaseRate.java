/*
 * Computes a base interest rate in two steps. CalcTermMonth turns the term and its unit flag,
 * relative to the put-out date, into a month count. GetLoanRate then looks up the rate of type
 * BASE for the product and subtype at that month count, effective on the put-out date. Both
 * bizlets run on the caller's transaction, and GetLoanRate's string result is returned as is.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 根据业务品种和贷款期限获取基准利率
 */
public class GetBaseRate extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String sBusinessType = (String)this.getAttribute("BusinessType");
		String sBusinessSubType = (String)this.getAttribute("BusinessSubType");
		String sLoanTermFlag = (String)this.getAttribute("LoanTermFlag");
		String sLoanTerm = (String)this.getAttribute("LoanTerm");
		String sPutOutDate = (String)this.getAttribute("PutOutDate");

		if (sBusinessType == null) sBusinessType = ""; 
		if (sBusinessSubType == null) sBusinessSubType = ""; 
		if (sLoanTermFlag == null) sLoanTermFlag = ""; 
		if (sLoanTerm == null) sLoanTerm = ""; 
		if (sPutOutDate == null) sPutOutDate = "";
		
		String sLoanTermDefault = "0";
		// This default is always replaced by the GetLoanRate result assigned below.
		String sBaseRate = "0.0";//默认：0
		
		Bizlet bzCT = new CalcTermMonth();
		bzCT.setAttribute("LoanTermFlag",sLoanTermFlag);
		bzCT.setAttribute("LoanTerm",sLoanTerm);
		bzCT.setAttribute("PutOutDate",sPutOutDate);
		String sLoanTermMonths = (String)bzCT.run(Sqlca);
		
		//获取对应期限基准利率
		Bizlet bzGR = new GetLoanRate();
		bzGR.setAttribute("BusinessType",sBusinessType);
		bzGR.setAttribute("BusinessSubType",sBusinessSubType);
		bzGR.setAttribute("LoanTerm",sLoanTermMonths);//转化成月
		bzGR.setAttribute("EffDate",sPutOutDate);
		bzGR.setAttribute("RateType","BASE");//基准利率
		sBaseRate = (String)bzGR.run(Sqlca);
		return sBaseRate;
	}
}
