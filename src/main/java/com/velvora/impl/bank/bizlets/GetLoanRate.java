/*
 * Looks up a monthly rate for a business type, subtype and loan term as of an effective date. It
 * reads FIXRATE_LIST when RateType is FIX and LOANRATE_LIST otherwise. Three queries run in order:
 * the latest adjust date on or before the effective date, then the shortest listed term not below
 * the loan term at that date, then the MonthRate of that term and date. The rate is returned as a
 * string, and stays "0.0" when the last query finds no row.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 方法说明：按利率类型、业务品种和期限查找月利率
 */
public class GetLoanRate extends Bizlet
{
    @Override
    public Object run(Transaction Sqlca) throws Exception
    {
        /**参数获取*/
        String sBusinessType    = (String)this.getAttribute("BusinessType");
        String sBusinessSubType = (String)this.getAttribute("BusinessSubType");
        String sLoanTerm        = (String)this.getAttribute("LoanTerm");
        String sEffDate         = (String)this.getAttribute("EffDate");
        String sRateType        = (String)this.getAttribute("RateType");
        if(sBusinessType == null) sBusinessType = "";
        if(sBusinessSubType == null) sBusinessSubType = "";
        if(sLoanTerm == null) sLoanTerm = "";
        if(sEffDate == null) sEffDate = "";
        if(sRateType == null) sRateType = "";
        sBusinessType = sBusinessType.replace("'", "''");
        sBusinessSubType = sBusinessSubType.replace("'", "''");
        sEffDate = sEffDate.replace("'", "''");

        String sSql= "";
        String sAdjustDate = "";
        double dLoanTerm = 0.0;
        double dMinLoanTerm = 0.0;
        double dMonthRate = 0.0;
        String sMonthRate = "0.0";

        ASResultSet rs = null;
        String sTableName ="";

        if(sRateType.equals("FIX"))
            sTableName = "FIXRATE_LIST";
        else
            sTableName = "LOANRATE_LIST";
        // LoanTerm must be numeric; a missing attribute becomes an empty string, which makes
        // parseDouble throw NumberFormatException.
        dLoanTerm = Double.parseDouble(sLoanTerm);

        // BusinessType is matched as a substring through LIKE, and AdjustDate is compared as text,
        // so stored dates must sort correctly as strings.
        sSql = " select max(AdjustDate) as AdjustDate "+
               " from "+sTableName+" where BusinessType like '%"+sBusinessType+"%' "+
               " and BusinessSubType = '"+sBusinessSubType+"' "+
               " and Term >= "+dLoanTerm+" "+
               " and AdjustDate <= '"+sEffDate+"'";

        rs = Sqlca.getASResultSet(sSql);
        if(rs.next())
        {
            sAdjustDate = rs.getString("AdjustDate");
        }
        rs.getStatement().close();
        if(sAdjustDate == null) sAdjustDate = "";

        // Picks the next term up. With listed terms 12, 24 and 36 and a loan term of 18, rows 24
        // and 36 qualify and 24 is chosen.
        sSql = " select min(Term) as Term "+
               " from "+sTableName+" where BusinessType like '%"+sBusinessType+"%' "+
               " and BusinessSubType = '"+sBusinessSubType+"' "+
               " and Term >= "+dLoanTerm+" "+
               " and AdjustDate = '"+sAdjustDate+"' ";

        rs = Sqlca.getASResultSet(sSql);
        if(rs.next())
        {
            dMinLoanTerm = rs.getDouble("Term");
        }
        rs.getStatement().close();

        // Uses the same type, subtype and date filters, so the rate comes from the single term
        // chosen above.
        sSql = " select nvl(MonthRate,0) as MonthRate "+
               " from "+sTableName+" where BusinessType like '%"+sBusinessType+"%' "+
               " and BusinessSubType = '"+sBusinessSubType+"' "+
               " and Term = "+dMinLoanTerm+" "+
               " and AdjustDate = '"+sAdjustDate+"' ";

        rs = Sqlca.getASResultSet(sSql);
        if(rs.next())
        {
            dMonthRate = rs.getDouble("MonthRate");
        }
        rs.getStatement().close();

        // String.valueOf renders the rate as Java prints a double, for example 0.0045 becomes
        // "0.0045".
        sMonthRate = String.valueOf(dMonthRate);

        return sMonthRate;
    }

}
