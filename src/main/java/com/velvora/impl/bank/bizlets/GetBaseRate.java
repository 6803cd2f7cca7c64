/*
 * Works out the base loan rate for a business type by chaining two other bizlets on the same
 * transaction. CalcTermMonth turns the term and its flag into a month count. GetLoanRate then
 * looks up the rate for that count, with RateType BASE, as of the put-out date, and its string
 * result is returned as is.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 
 * @Description 获取贷款基准利率
 */
public class GetBaseRate extends Bizlet
{
    @Override
    public Object run(Transaction Sqlca) throws Exception
    {
    	//业务品种
    	String sBusinessType = (String)this.getAttribute("BusinessType");
    	//业务细分
    	String sBusinessSubType = (String)this.getAttribute("BusinessSubType");
    	//期限类型
    	String sLoanTermFlag = (String)this.getAttribute("LoanTermFlag");
    	//贷款期限
    	String sLoanTerm = (String)this.getAttribute("LoanTerm");
    	//执行日期
    	String sPutOutDate = (String)this.getAttribute("PutOutDate");
        if(sBusinessType == null) sBusinessType = "";
        if(sBusinessSubType == null) sBusinessSubType = "";
        if(sLoanTermFlag == null) sLoanTermFlag = "";
        if(sLoanTerm == null) sLoanTerm = "";
        if(sPutOutDate == null) sPutOutDate = "";

        //其他变量
        String sCalcLoanTerm = "0";
        String sMonthRate = "0.0";
        
        //将期限换算为月数
        Bizlet bzCalcTermMonth = new CalcTermMonth();
        bzCalcTermMonth.setAttribute("LoanTermFlag", sLoanTermFlag);
        bzCalcTermMonth.setAttribute("LoanTerm", sLoanTerm);
        bzCalcTermMonth.setAttribute("PutOutDate", sPutOutDate);
        sCalcLoanTerm = (String)bzCalcTermMonth.run(Sqlca);
        
        //获取贷款基准利率
        Bizlet bzGetLoanRate = new GetLoanRate();
        bzGetLoanRate.setAttribute("BusinessType", sBusinessType);
        bzGetLoanRate.setAttribute("BusinessSubType", sBusinessSubType);
        bzGetLoanRate.setAttribute("LoanTerm",sCalcLoanTerm);
        // PutOutDate is used both for the term conversion and as EffDate for the rate lookup.
        bzGetLoanRate.setAttribute("EffDate", sPutOutDate);
        bzGetLoanRate.setAttribute("RateType", "BASE");
        sMonthRate = (String)bzGetLoanRate.run(Sqlca);
        
        return sMonthRate;
    }
}
