/*
 * Returns "false" when the customer already has contract balance on other applications of the
 * given business types, and "true" otherwise. Each type becomes a LIKE prefix. The balances of
 * matching contracts joined through loan_balance are summed in SQL, and any positive sum counts.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * @Description : 检查是否存在未还完相同类型的业务
 */
public class CheckColumnBalance extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String result = "true";
		String sCustomerID = (String) this.getAttribute("customerid");
		String sApproveNo = (String) this.getAttribute("serialno");
		String sBusinessTypeNo = (String) this.getAttribute("businesstype");
		if(sApproveNo==null)sApproveNo="";
		String sql = "";
		double costRates = 0d;
		// Each "@"-separated type is bound as its own LIKE prefix.
		String[] sTypes = sBusinessTypeNo.split("@");
		StringBuilder sLike = new StringBuilder();
		// One placeholder per type: "A@B" gives "ba.businesstype like ? or ba.businesstype like
		// ?". The parentheses added below keep this OR group apart from the AND conditions.
		for (int i = 0; i < sTypes.length; i++) sLike.append(i == 0 ? "" : " or ").append("ba.businesstype like ?");
		// Sums contract balances of the customer's other applications whose type starts with one of
		// those prefixes, leaving out the current application.
		sql = "select sum(bc.balance) from business_contract bc, loan_balance lb, business_apply ba " +
				" where ba.serialno = bc.relativeserialno and bc.serialno = lb.contractserialno " +
				" and bc.customerid = ? and ba.serialno <> ? and (" + sLike + ")";
		String sSum = null;
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			ps.setString(1, sCustomerID);
			ps.setString(2, sApproveNo);
			// Prefixes take placeholders 3 onward, after customer id and application serial: "A@B"
			// binds "A%" at 3 and "B%" at 4. An empty segment, as in "A@@B", binds just "%" and so
			// matches every type.
			for (int i = 0; i < sTypes.length; i++) ps.setString(3 + i, sTypes[i]+"%");
			ResultSet rs = ps.executeQuery();
			try {
				if(rs.next()){
					sSum = rs.getString(1);
				}
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
		costRates = DataConvert.toDouble(sSum);
		// Only a sum above zero flips the result; a zero or negative total keeps "true".
		if(costRates>0){
			result = "false";
		}
		return result;
	}

}
