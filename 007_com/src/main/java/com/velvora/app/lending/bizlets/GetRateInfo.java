/*
 * Finds the current loan rate in two queries on RATE_INFO. The first picks the highest SerialNo
 * among active rows (Status '1') for the currency whose term band holds the term and whose EffDate
 * is not later than the given date. The second reads that row's RateType and RateValue and joins
 * them as "RateType@RateValue", or leaves an empty string when nothing matched.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 获取贷款利率（现行）
 */
public class GetRateInfo extends Bizlet {

    @Override
    public Object run(Transaction Sqlca) throws Exception {
        String sCurrency = (String)this.getAttribute("Currency");
        if(sCurrency == null) sCurrency = "";

        String sTerm = (String)this.getAttribute("Term");
        if(sTerm == null) sTerm = "";
        
        String sEffDate = (String)this.getAttribute("EffDate");
        if(sEffDate == null) sEffDate = "";

        String sSql = "";
        String sSerialNo = "";
        String sRateType = "";
        String sReturnValue = "";
        double dTerm = 0;
        double dRateValue = 0;
        
        // Term must be numeric text: a missing Term becomes "" and parseDouble then throws
        // NumberFormatException before any query runs.
        dTerm = Double.parseDouble(sTerm);

        // The band is open at the bottom and closed at the top, TermFrom < term <= TermTo, so a
        // term of 12 matches a 6 to 12 band but not a 12 to 24 band.
        sSql = " select max(SerialNo) from RATE_INFO "+
               " where Currency=? "+
               " and TermFrom < ? "+
               " and TermTo >= ? "+
               " and EffDate <=? "+
               " and Status = '1' ";
        try (PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql)) {
            ps.setString(1, sCurrency);
            ps.setDouble(2, dTerm);
            ps.setDouble(3, dTerm);
            ps.setString(4, sEffDate);
            try (ResultSet rs = ps.executeQuery()) {
                // max() without GROUP BY always returns one row, so when nothing matches,
                // sSerialNo is null, and the second query's SerialNo = NULL matches no row,
                // leaving the result empty.
                sSerialNo = rs.next() ? rs.getString(1) : null;
            }
        }
        sSql = " select RateType,RateValue from RATE_INFO "+
               " where SerialNo=? ";
        try (PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql)) {
            ps.setString(1, sSerialNo);
            try (ResultSet rs = ps.executeQuery()) {
                if(rs.next()){
                	sRateType = rs.getString("RateType");
                	dRateValue = rs.getDouble("RateValue");
                	sReturnValue = sRateType+"@"+String.valueOf(dRateValue);
                }
            }
        }
        return sReturnValue;
    }
}
