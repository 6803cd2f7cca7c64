/*
 * Looks up a monthly loan rate for a business type, sub-type, loan term and effective date,
 * reading the fixed-rate table or the loan-rate table depending on the rate type. Three queries
 * run in order, each feeding the next: the latest adjustment date on or before the effective date,
 * then the smallest configured term not below the requested one for that date, then the month rate
 * stored for that term and date. The rate comes back as a string, "0.0" when the last query finds
 * no row.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

//获取月利率
public class GetLoanRate extends  Bizlet{
	
	public Object run(Transaction Sqlca) throws Exception{
		String sBusinessType = (String)this.getAttribute("BusinessType");
		String sBusinessSubType = (String)this.getAttribute("BusinessSubType");
		String sTerm = (String)this.getAttribute("LoanTerm"); //当前期限
		String sEffDate = (String)this.getAttribute("EffDate");
		String sRateType = (String)this.getAttribute("RateType");
		
		if(sBusinessType == null) sBusinessType = "";
		if(sBusinessSubType == null) sBusinessSubType = "";
		if(sTerm == null) sTerm = "";
		if(sEffDate == null) sEffDate = "";
		if(sRateType == null) sRateType = "";
		// 转义单引号，防止拼接SQL注入
		sBusinessType = sBusinessType.replace("'", "''");
		sBusinessSubType = sBusinessSubType.replace("'", "''");
		sEffDate = sEffDate.replace("'", "''");
		String sReturn = "";
		String sAdjustDate = "";
		double dThisTerm = 0;
		double dFullTerm = 0;
		double dMonthRate = 0;
		String sFullTerm ="0.0";
		ASResultSet rs = null;
		String sRateTable = "";
		
		// Only the exact value FIX selects FIXRATE_LIST; any other value, including a missing rate
		// type that was turned into an empty string above, falls back to LOANRATE_LIST.
		if(sRateType.equals("FIX") )
		{
			sRateTable = "FIXRATE_LIST";
		}
		else
		{
			sRateTable = "LOANRATE_LIST"; 
		}
		// The term needs no quote escaping because it is parsed to a number first; an empty or
		// missing LoanTerm makes parseDouble throw NumberFormatException before any query runs.
		double dTerm = Double.parseDouble(sTerm);
		rs = Sqlca.getASResultSet(" select max(AdjustDate) as AdjustDate " +
				 " from "+sRateTable+" where BusinessType like '%"+sBusinessType+"%' " +
				 " and BusinessSubType = '"+sBusinessSubType+"' " +
				 " and Term >= "+dTerm+" " +
				 " and AdjustDate <= '"+sEffDate+"'");
		if(rs.next()) sAdjustDate = rs.getString("AdjustDate");
		rs.getStatement().close();
		if(sAdjustDate == null) sAdjustDate = "";
		sAdjustDate = sAdjustDate.replace("'", "''");

		// Rounds the requested term up to the nearest configured term: with terms 12, 36 and 60
		// stored for the chosen date and a request of 14, min(Term) over Term >= 14 gives 36, and
		// the next query reads the rate for term 36.
		rs = Sqlca.getASResultSet(" select min(Term) as Term " +
					 " from "+sRateTable+" where BusinessType like '%"+sBusinessType+"%' " +
					 " and BusinessSubType = '"+sBusinessSubType+"' " +
					 " and Term >= "+dTerm+" " +
					 " and AdjustDate = '"+sAdjustDate+"' ");
			if (rs.next())
			{
				dFullTerm = rs.getDouble("Term");
			}
			rs.getStatement().close();
			
			rs = Sqlca.getASResultSet(" select nvl(MonthRate,0) as MonthRate " +
					" from "+sRateTable+" where BusinessType like '%"+sBusinessType+"%' " +
					" and BusinessSubType = '"+sBusinessSubType+"' " +
					" and Term = "+dFullTerm+" " +
					" and AdjustDate = '"+sAdjustDate+"' ");

			if (rs.next())	dMonthRate = rs.getDouble("MonthRate");
			rs.getStatement().close();
				
		return String.valueOf(dMonthRate);
	}

}
