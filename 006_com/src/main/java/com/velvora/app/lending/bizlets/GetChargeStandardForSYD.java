/*
 * Looks up the MoneyProportion value in BUSINESS_DEFINE for a TypeNo and OrgID and returns it as a
 * string, widening the organisation step by step. It tries the exact OrgID first, then the first
 * six characters of OrgID, then the fixed OrgID '1'. The first query that yields a row decides the
 * result, and the result is an empty string when no query finds one.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class GetChargeStandardForSYD extends Bizlet
{  
	public Object run(Transaction Sqlca) throws Exception
	{
		String sTypeNo = (String)this.getAttribute("TypeNo");
		String sOrgID  = (String)this.getAttribute("OrgID");
        if(sTypeNo == null) sTypeNo = "";
        if(sOrgID == null) sOrgID = "";
		
		String sReturn = "";
		String sMoneyProportion = null;

		// Single quotes in both inputs are doubled before they go inside the quoted SQL literals,
		// and each fallback query does the same.
		ASResultSet rs = Sqlca.getResultSet(" Select FeeMethod,FareMoneytType,Amount,MoneyProportion from BUSINESS_DEFINE where  TypeNo = '"+sTypeNo.replace("'", "''")+"' and OrgID = '"+sOrgID.replace("'", "''")+"'");
		if(rs.next())
		{
		    String sFeeMethod        = rs.getString("FeeMethod");
		    String sFareMoneytType   = rs.getString("FareMoneytType");
		    double dAmount           = rs.getDouble("Amount");
		    sMoneyProportion   = rs.getString("MoneyProportion");
		    // A null MoneyProportion becomes two spaces, so a found row with no value still
		    // returns a non-empty string, unlike the empty string returned when nothing matches.
		    if(sMoneyProportion == null) sMoneyProportion = "  ";
		    sReturn = sMoneyProportion;
		}
		else if(!"".equals(sOrgID) && sOrgID.length() > 5)
		{
			// The fallbacks run only when OrgID has more than five characters. For OrgID
			// "12345678" the second lookup uses "123456". A shorter OrgID with no exact match
			// returns the empty string at once.
			String sOrgIDBig = sOrgID.substring(0, 6);
			ASResultSet rs1 = Sqlca.getResultSet(" Select FeeMethod,FareMoneytType,Amount,MoneyProportion from BUSINESS_DEFINE where  TypeNo = '"+sTypeNo.replace("'", "''")+"' and OrgID = '"+sOrgIDBig.replace("'", "''")+"'");
			if(rs1.next())
			{
			    String sFeeMethod        = rs1.getString("FeeMethod");
			    String sFareMoneytType   = rs1.getString("FareMoneytType");
			    double dAmount           = rs1.getDouble("Amount");
			    sMoneyProportion   = rs1.getString("MoneyProportion");
			    if(sMoneyProportion == null) sMoneyProportion = "  ";
			    sReturn = sMoneyProportion;
			}
			else
			{
				// The last fallback keeps the same TypeNo but uses OrgID '1'.
				ASResultSet rs2 = Sqlca.getResultSet(" Select FeeMethod,FareMoneytType,Amount,MoneyProportion from BUSINESS_DEFINE where  TypeNo = '"+sTypeNo.replace("'", "''")+"' and OrgID = '1'");
				if(rs2.next())
				{
				    String sFeeMethod        = rs2.getString("FeeMethod");
				    String sFareMoneytType   = rs2.getString("FareMoneytType");
				    double dAmount           = rs2.getDouble("Amount");
				    sMoneyProportion   = rs2.getString("MoneyProportion");
				    if(sMoneyProportion == null) sMoneyProportion = "  ";
				    sReturn = sMoneyProportion;
				}
				rs2.close();
			}
			rs1.close();
		}
		rs.getStatement().close();
		return sReturn;
	}
}
