/*
 * Fails the debt-repayment check when the customer still has a positive total contract balance in
 * any of the given business type prefixes. The apply under review is excluded from the total. The
 * query runs as a prepared statement on the caller's transaction connection, and the statement is
 * closed in finally.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CheckColumnBalance extends Bizlet{

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 源客户在进行抵债业务阶段校验客户在对公、零售等条线，所有业务的余额时候，
	 * 是否还存在金额大于零的情况，
	 * 其中对公贷款因在本统计列中被客户编号校验了，所以当 客户在进行抵债时阶段 不需要比较,若存在，校验失败
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String flag = "true";
		String customerid = (String)this.getAttribute("customerid");
		String serialno = (String)this.getAttribute("serialno");
		String businesstype = (String)this.getAttribute("businesstype");
		if(serialno == null){serialno="";}
		String sSql = "";
		double balance = 0;
		
		//以@分隔的每个业务品种各作为一个前缀匹配
		String[] types = businesstype.split("@");
		String typeLike = "";
		for(int i=0;i<types.length;i++) typeLike += (i==0?"":" or ")+"ba.businesstype like ?";
		
		sSql = "select sum(bc.balance) from business_contract bc, loan_balance lb, business_apply ba  "+
		"where ba.serialno = bc.relativeserialno and bc.serialno = lb.contractserialno and bc.customerid = ? and ba.serialno <> ? and ("+typeLike+")";
		
		// The connection belongs to the caller's Transaction, so only the statement is closed
		// here.
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		try {
			ps.setString(1, customerid);
			ps.setString(2, serialno);
			// The type parameters start at index 3 because positions 1 and 2 hold the customer ID
			// and the excluded apply serial number.
			for(int i=0;i<types.length;i++) ps.setString(3+i, types[i]+"%");
			ResultSet rs = ps.executeQuery();
			balance = DataConvert.toDouble(rs.next() ? rs.getString(1) : null);
			rs.close();
		} finally {
			ps.close();
		}
		
		//客户存在余额，校验失败
		if(balance>0)
			flag = "false";
		
		return flag;
	}
}
