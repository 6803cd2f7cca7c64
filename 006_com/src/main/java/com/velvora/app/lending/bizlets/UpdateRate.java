/*
 * Copies one set of rate-float parameters into Rate_Parameter for every active rate that shares
 * the given rate's RateType, once for each business type and organization pair. The @-separated
 * BusinessType and OrgID attributes are split, and each active rate number gets its own delete
 * batch and insert batch over the cross product of the two lists. The method returns "true"
 * whenever it completes.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateRate extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{
		String sRateNo = (String)this.getAttribute("RateNo");
		String sBusinessType = (String)this.getAttribute("BusinessType");
		String sOrgID = (String)this.getAttribute("OrgID");
		String sRateFloatType = (String)this.getAttribute("RateFloatType");	
		String sMinRateFloat = (String)this.getAttribute("MinRateFloat");
		// Blank or missing float values default to "0.0" so that Double.parseDouble below receives
		// a number; any other non-numeric text still throws NumberFormatException.
		if (sMinRateFloat == null || "".equals(sMinRateFloat)) sMinRateFloat = "0.0";
		String sMaxRateFloat = (String)this.getAttribute("MaxRateFloat");
		if (sMaxRateFloat == null || "".equals(sMaxRateFloat)) sMaxRateFloat = "0.0";
		String sDefaultRateFloat = (String)this.getAttribute("DefaultRateFloat");
		if (sDefaultRateFloat == null || "".equals(sDefaultRateFloat)) sDefaultRateFloat = "0.0";
		String sStatus = (String)this.getAttribute("Status");	
		
		String sReturn = "true";
		
		// For example, "A@B" and "@O1" split to {"A","B"} and {"","O1"}; the empty entry is
		// skipped in the loops, so each rate gets 2 x 1 = 2 delete and insert pairs.
		String[] sArrBs = sBusinessType.split("@");
		String[] sArrOr = sOrgID.split("@");
		
		// The subquery looks up the given rate's RateType, so the given rate itself is included
		// only if its own Status is '1'.
		PreparedStatement psQuery = Sqlca.conn.prepareStatement("select RateNo from Rate_Info where RateType =(select RateType from Rate_Info where RateNo =?) and Status = '1' ");
		psQuery.setString(1, sRateNo);
		ResultSet rs = psQuery.executeQuery();
		while(rs.next()){	
			String RateNo = rs.getString("RateNo");
			PreparedStatement psdel = Sqlca.conn.prepareStatement("delete from Rate_Parameter where RateNo=? and BusinessType=? and OrgID=? ");
			PreparedStatement ps = Sqlca.conn.prepareStatement("insert into Rate_Parameter (RateNo,BusinessType,OrgID,RateFloatType,MinRateFloat,MaxRateFloat,DefaultRateFloat,Status)values(?,?,?,?,?,?,?,?) ");
			for(int i=0;i<sArrBs.length;i++){
				if(sArrBs[i] == null || "".equals(sArrBs[i])) continue;
				for(int j=0;j<sArrOr.length;j++){
					if(sArrOr[j] == null || "".equals(sArrOr[j])) continue;
					psdel.setString(1, RateNo);
					psdel.setString(2, sArrBs[i]);
					psdel.setString(3, sArrOr[j]);
					psdel.addBatch();
					
					ps.setString(1, RateNo);
					ps.setString(2, sArrBs[i]);
					ps.setString(3, sArrOr[j]);
					ps.setString(4, sRateFloatType);
					ps.setDouble(5, Double.parseDouble(sMinRateFloat));
					ps.setDouble(6, Double.parseDouble(sMaxRateFloat));
					ps.setDouble(7, Double.parseDouble(sDefaultRateFloat));
					ps.setString(8, sStatus);
					ps.addBatch();
				}		
			}
			// The deletes run before the inserts so that existing rows with the same RateNo,
			// BusinessType and OrgID are replaced rather than added to.
			psdel.executeBatch();
			ps.executeBatch();
			psdel.close();
			psdel = null;
			ps.close();
			ps = null;
		}
		rs.close();
		psQuery.close();
		
		return sReturn;
	}
}
