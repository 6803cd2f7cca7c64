/*
 * Returns "true" only when the deduction account of the latest loan under the customer's column
 * contract equals PayMentCardID on the business_apply row with the passed serialno. The contract
 * string comes from CheckColumnGetCustomer and must contain '@'. Its replaceStr position 0 selects
 * the contract for the loan lookup.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * @Description :  检查栏目信息的收入账号和最新的贷款的还款账号是否一样
 */
public class CheckColumnAccount extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String result = "true";
		String sCustomerID = (String) this.getAttribute("serialno");
		if(sCustomerID==null)sCustomerID="";
		String contractserialno = "";
		CheckColumnGetCustomer getCustomer = new CheckColumnGetCustomer();
		contractserialno = getCustomer.getCustomerColumnContractserialno(Sqlca,DataConvert.toString(sCustomerID));
		// A string without '@' returns "false" before any query runs.
		if(!contractserialno.contains("@")){
			return "false";
		}
		String sql = "select lb.deductaccno from loan_balance lb where lb.contractserialno=?"
					+ " order by lb.putoutdate desc";
		String ActNo = DataConvert.toString(queryString(Sqlca, sql, CheckColumnGetCustomer.replaceStr(contractserialno,0)));
		String snewBusApprove = "select ba.PayMentCardID from business_apply ba where ba.serialno=?";
		String newBusApActNo = DataConvert.toString(queryString(Sqlca, snewBusApprove, sCustomerID));
				// The comparison is exact text equality of the two converted values.
				if(!ActNo.equals(newBusApActNo)){
					result = "false";
				}
		return result;
	}

	private static String queryString(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

}
