/*
 * Clears addpaperuserid on the business_apply row with the given serial number and returns an
 * empty string.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 清除一级用印人信息
 */
public class ClearAddPaperUserId extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//申请流水号
		String sSerialNo = (String)this.getAttribute("SerialNo");
		//清除用户信息由用印员传主管时
		PreparedStatement ps = Sqlca.conn.prepareStatement("update business_apply set addpaperuserid='' WHERE serialno=?");
		try {
			ps.setString(1, sSerialNo);
			ps.executeUpdate();
		} finally {
			// The statement is closed even when the update fails, and the exception still reaches
			// the caller.
			ps.close();
		}
		
		return "";
	}
}
