/*
 * Computes a collateral value figure for the credit application named by the Serialno attribute,
 * and returns it as a string, or as an empty string when no guaranty is linked. It sums the
 * confirmed values of the linked guaranties of type 020010 and reads the application's business
 * sum, then takes their ratio. It then reads one linked guaranty's price and adds it to the
 * mortgage total scaled by that ratio.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TradeCheckBusinessApply extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String) this.getAttribute("Serialno");
		if(sSerialNo==null)sSerialNo = "";
		ResultSet ars = null;
		double dRatio = 0;
		double dGuarantyPrice = 0;
		String sReturnValue = "";
		String sGuarantyid = "";
		String sSql = " select sum(gi.CONFIRMVALUE) "+
				" from Guaranty_info gi "+
				"  where exists (select 1 "+
				"  from guaranty_relative gr "+
				" where gr.objecttype = 'CBCreditApply' "+
				"   and gr.objectno = ? "+
				"   and gr.guarantyid = gi.guarantyid) "+
				" and gi.guarantytype in ('020010')";
		double dOAMortgage = DataConvert.toDouble(queryString(Sqlca, sSql, sSerialNo));
		double dBusinessSum = DataConvert.toDouble(queryString(Sqlca, " select businesssum from business_apply where serialno= ? ", sSerialNo));
		// The ratio stays 0 unless both figures are positive, which also avoids dividing by a zero
		// mortgage total; for example, a business sum of 150000 against a mortgage total of 200000
		// gives 0.75.
		if( dOAMortgage>0 && dBusinessSum>0){
			dRatio = NumberTools.round((dBusinessSum/dOAMortgage), 2);
		}

		PreparedStatement ps = Sqlca.conn.prepareStatement("select gr.guarantyid ,gi.guarantyprice from Business_Apply ba,Guaranty_Relative gr,"
				+ "Guaranty_Info gi where ba.serialno = gr.objectno and gr.guarantyid = gi.guarantyid and gr.objecttype = 'CBCreditApply' " +
				"and gr.objectno = ? ");
		ps.setString(1, sSerialNo);
		ars = ps.executeQuery();
		// Only the first joined row is read, so when several guaranties are linked, just one id
		// and one price are used.
		if(ars.next()) {
			sGuarantyid = DataConvert.toString(ars.getString("guarantyid"));
			dGuarantyPrice = DataConvert.toDouble(ars.getString("guarantyprice"));
		}
		ars.close();
		ps.close();
		if(sGuarantyid!=null && !"".equals(sGuarantyid)){
			// With the figures above and a guaranty price of 50000, this gives 200000*0.75+50000 =
			// 200000.
			sReturnValue = DataConvert.toString(dOAMortgage*dRatio+dGuarantyPrice);
		}
		return sReturnValue;
	}

	/**
	 * Binds one string parameter and returns the first column of the first row, or null when no
	 * row matches; the finally block closes the statement even when execution fails.
	 */
	private static String queryString(Transaction Sqlca, String sSql, String sParam) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			ps.setString(1, sParam);
			ResultSet rs = ps.executeQuery();
			String sValue = rs.next() ? rs.getString(1) : null;
			rs.close();
			return sValue;
		} finally {
			ps.close();
		}
	}

}
