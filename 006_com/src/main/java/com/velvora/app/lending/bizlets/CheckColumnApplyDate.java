/*
 * Returns "L1" when the system business date is later than the effective end date of the
 * customer's checked column record, matched by certificate id, certificate type and customer type.
 * It returns an empty string when the date is not later, and null when no such record exists. The
 * date comparison itself runs in SQL on the bound values.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * @Description : 业务日期晚于客户栏目信息有效截止日时返回L1
 */
public class CheckColumnApplyDate extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sCustomerID = (String) this.getAttribute("serialno");
		String sCertType = (String) this.getAttribute("certType");
		String sCertID = (String) this.getAttribute("certId");
		String sColumnCustomerType = (String) this.getAttribute("customercolumntype");
		if(sCustomerID==null)sCustomerID="";
		String checkDate = "";
		String businessDate = SystemConfig.getBusinessDate(Sqlca.conn);
		String sql="select case when ?>effectenddate then 'L1' else '' end as effectenddate "
				+ "from customer_column where certid=? and certtype=? and checkflag='1' "
				+ "and customertype=?";
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			ps.setString(1, businessDate);
			ps.setString(2, sCertID);
			ps.setString(3, sCertType);
			ps.setString(4, sColumnCustomerType);
			ResultSet rs = ps.executeQuery();
			try {
				// Only the first row is read, so if several records match, the one used depends on
				// the database's row order.
				checkDate = rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
		return checkDate;
	}

}
