/*
 * Claims a business application for processing by its ISDEALING flag and reports the outcome as
 * "code@message". If the flag is already "1" it returns "1@..."; otherwise it sets the flag to '1'
 * and returns "0@...".
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 检查是否在执行
 */
public class CheckIsDealing extends Bizlet {
	public Object run(Transaction sqlca) throws Exception {
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sSql = "";
		String stateResult = "f@f";
		sSql = "select  ISDEALING from business_apply  where serialno = ?";
		String sDealing = null;
		PreparedStatement ps = sqlca.conn.prepareStatement(sSql);
		try {
			ps.setString(1, sSerialNo);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				sDealing = rs.getString(1);
			}
			rs.close();
		} finally {
			ps.close();
		}
		// An unknown serial number leaves sDealing null and takes the else branch; the update then
		// matches no row, yet "0@" is still returned.
		if ("1".equals(sDealing)) {
			stateResult = "1@当前行正在被处理，请选择其他行！";
			return stateResult;
		}else{
			sSql = "update business_apply set ISDEALING ='1'"+
					" where serialno = ?";
			PreparedStatement ups = sqlca.conn.prepareStatement(sSql);
			try {
				ups.setString(1, sSerialNo);
				ups.executeUpdate();
			} finally {
				ups.close();
			}
			stateResult = "0@当前行可以处理";
		}
		return stateResult;
	}

}
