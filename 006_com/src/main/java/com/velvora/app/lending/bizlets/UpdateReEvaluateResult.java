/*
 * Stores an approval result in CREDIT_REEVALUATE.ApproveResult for the given serial number and
 * returns the value it stored. The flag "Pass" is turned into a status code first, and any other
 * flag is written unchanged.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateReEvaluateResult extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception{	
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sFlag = (String)this.getAttribute("Flag");
		if(sSerialNo == null) sSerialNo = "";
		if(sFlag == null) sFlag = "";
		String sReturnValue=null;	
		

		// For example, Flag "Pass" with SerialNo "S1" stores "010" when S1 is also in
		// CREDIT_RELATIVE, and "000" when it is not.
		if("Pass".equals(sFlag)){
			PreparedStatement qs = Sqlca.conn.prepareStatement(" select SerialNo from CREDIT_REEVALUATE where SerialNo = ? and SerialNo in ( select SerialNo from CREDIT_RELATIVE)");
			try {
				qs.setString(1, sSerialNo);
				ResultSet rs = qs.executeQuery();
				if(rs.next()){
					sFlag="010";
				}else{
					sFlag="000";
				}
				rs.close();
			} finally {
				qs.close();
			}
			}
		PreparedStatement ps = Sqlca.conn.prepareStatement(" update CREDIT_REEVALUATE set ApproveResult = ? where SerialNo = ?");
		try {
			ps.setString(1, sFlag);
			ps.setString(2, sSerialNo);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return sFlag;
	}

}
