/*
 * Marks the receivable rows for one object as paid (STATUS '1') and stamps them with the system
 * business date, then returns "suc".
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateAccountStatus extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String)this.getAttribute("SerialNo");
		if(sSerialNo==null) sSerialNo ="";
		String sFlag = "suc";
		
		Sqlca.conn.setAutoCommit(false); 	//更新事务提交方式
		// PayDate comes from the configured business date, not from the clock.
		String sPayDate = SystemConfig.getBusinessDate(Sqlca.conn); 
		// Binding both values as parameters means no quote escaping is needed. Auto-commit was
		// switched off above and nothing commits here.
		PreparedStatement ps = Sqlca.conn.prepareStatement("UPDATE ACCOUNT_RECEIVABLE SET STATUS = '1',PayDate=? WHERE ObjectNo = ?");
		try {
			ps.setString(1, sPayDate);
			ps.setString(2, sSerialNo);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
			
		return sFlag;
	}

}
