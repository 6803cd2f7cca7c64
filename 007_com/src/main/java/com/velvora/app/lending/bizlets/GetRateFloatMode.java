/*
 * Reads RateFloat of the BUSINESS_CONTRACT row with the given SerialNo and returns it as text:
 * "下浮" with the absolute value when negative, otherwise "上浮" with the value. A missing row, or a
 * null SerialNo turned into "", leaves the value at 0 and gives "上浮0.0".
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
	作用：获取利率浮动方式

 */


public class GetRateFloatMode extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String)getAttribute("SerialNo");
		if(sSerialNo == null) sSerialNo = "";
		String sRateFloat = "";
		String sRateFloatMode = "";
		double dRateFloat = 0;
		
		String sSql = " SELECT RateFloat FROM BUSINESS_CONTRACT WHERE SERIALNO = ?";
		try(PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql)){
			ps.setString(1, sSerialNo);
			try(ResultSet rs = ps.executeQuery()){
				if(rs.next()){
					dRateFloat = rs.getDouble("RateFloat");
				}else{
					dRateFloat = 0D;
				}
			}
		}
		// Zero takes the else branch. For example -10.5 gives "下浮10.5" and 12.0 gives "上浮12.0";
		// getDouble also yields 0 for a SQL NULL RateFloat.
		if(dRateFloat < 0)
			return "下浮"+java.lang.Math.abs(dRateFloat)+"";
		else
			return "上浮"+dRateFloat+"";
	}

}
