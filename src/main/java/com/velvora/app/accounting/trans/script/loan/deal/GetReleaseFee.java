/*
 * Reads a loan serial number and status and returns the fee still owed on that loan as a double.
 * Status 91 takes one outstanding total from acct_recovery_loss, and status 0 or 1 sums the unpaid
 * fee amount 1 over acct_payment_schedule rows.
 */
package com.velvora.app.accounting.trans.script.loan.deal;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 贷款核销,取费用类表结果
 */
public class GetReleaseFee extends Bizlet {

	/**
	 * Returns the outstanding fee total, not rounded; 0.0 for an unknown status or when no row is
	 * found.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sSerialNo = (String) this.getAttribute("LoanSerialno");// 贷款流水号
		String sLoanStatus = (String) this.getAttribute("LoanStatus");// 贷款状态
		
		// Null attributes become empty strings, so the status checks and the quote doubling never
		// see null.
		if (sSerialNo == null) sSerialNo = "";
		if (sLoanStatus == null) sLoanStatus = "";

		double ReleaseFee = 0.0;// 清理费用总额

		ASResultSet rs = null;
		String sSelect = "";
		
		if ("91".equals(sLoanStatus)) {
			// 历史欠款结清
			sSelect = " select a.paycredere - a.actualcredere + a.payfeeamt1 -a.actualpayfeeamt1 + a.payoverduefine - a.actualoverduefine from"
				  + "  acct_recovery_loss a where a.serialno = '" + sSerialNo.replace("'", "''") + "'";

			rs = Sqlca.getASResultSet(sSelect);
			if (rs.next()) {
				ReleaseFee = rs.getDouble(1);
			}
			rs.getStatement().close();

		} else if ("1".equals(sLoanStatus) || "0".equals(sLoanStatus)) {
			// 计算费用
			sSelect = "select sum(aps.payfeeamt1 - aps.actualpayfeeamt1) from "
					  + " acct_payment_schedule aps" + " where aps.paydate <= (select curdeductdate from ploan_setup p)"
			          + "  and   aps.objectno = '" + sSerialNo.replace("'", "''") + "' ";

			// The cutoff is curdeductdate from ploan_setup, not the system business date, and fee
			// amount 1 is the only column summed.
			rs = Sqlca.getASResultSet(sSelect);
			if (rs.next()) {
				ReleaseFee = rs.getDouble(1);
			}
			rs.getStatement().close();
		}

		return ReleaseFee;
	}
}
