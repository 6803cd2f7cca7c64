/*
 * Marks a loan as VIP rate-floating. It sets RATEFLOATFLAG to 1 on loan_balance for PutOutNo,
 * stamps loanbalance_relative.openvipdate with the system business date, commits both with one
 * commit, and returns S whatever the row counts.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

public class OpenVipRateFloat extends Bizlet {
		
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sPutOutNo = (String) this.getAttribute("PutOutNo");		//流水号
			
		String businessDate = SystemConfig.getBusinessDate(Sqlca.conn);//取业务日期
		
		// The subquery limits the update to put-outs that exist in loan_balance; with no such row
		// it matches nothing.
		String sqlVIP = " update loanbalance_relative lr set lr.openvipdate=?"+
					    " where lr.putoutno=(select putoutno from loan_balance lb where lb.putoutno=?)";
					  
		executeUpdate(Sqlca, "update loan_balance set RATEFLOATFLAG='1' where putoutno=?", sPutOutNo);
		
		executeUpdate(Sqlca, sqlVIP, businessDate, sPutOutNo);
		
		Sqlca.conn.commit();
		return "S";
	}

	/**
	 * Binds params in order as strings, returns the affected row count, and closes the statement
	 * even on failure.
	 */
	private static int executeUpdate(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	
}
