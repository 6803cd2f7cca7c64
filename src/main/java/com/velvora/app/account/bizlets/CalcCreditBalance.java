/*
 * Recomputes a contract's balances from its loans. run reads the LoanSerialNo attribute and passes
 * it, with the transaction's connection, to UpdateCreditBalance. That method first finds the
 * loan's contract through ACCT_LOAN joined to BUSINESS_CONTRACT. It then sets the contract's
 * NormalBalance and Balance from the sums over all loans of that contract.
 */
package com.velvora.app.account.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 按借据重算所属合同的正常余额和总余额
 */
public class CalcCreditBalance extends Bizlet{
	/**
	 * Returns the string "1" once the update has run; any SQL failure propagates as an exception
	 * instead.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String sLoanSerialNo = (String) this.getAttribute("LoanSerialNo");

		// 更新贷款合同合计金额的正常余额和总余额
		CalcCreditBalance.UpdateCreditBalance(sLoanSerialNo,
				Sqlca.getConnection());

		return "1";
	}

	public static void UpdateCreditBalance(String LoanSerialNo,
			Connection connection) throws Exception {
		String sSql = "";
		String sContractSerialNo = "";
		sSql = "select AL.ContractSerialNo,BC.ApplyType from ACCT_LOAN AL,BUSINESS_CONTRACT BC "
				+ "where AL.SerialNo = ? and AL.ContractSerialNo = BC.SerialNo ";
		PreparedStatement ps = connection.prepareStatement(sSql);
		ps.setString(1, LoanSerialNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			sContractSerialNo = rs.getString("ContractSerialNo");
		}
		rs.close();
		ps.close();

		// The subquery is correlated on the contract serial number. For example, loans with
		// NormalBalance 100 and 50 and OverdueBalance 0 and 20 give NormalBalance 150 and Balance
		// 170.
		sSql = " update BUSINESS_CONTRACT set (NormalBalance,Balance) = (select sum(NormalBalance),sum(NormalBalance+OverdueBalance) "
				+ "from ACCT_LOAN where ContractSerialNo=BUSINESS_CONTRACT.SerialNo) where SerialNo = ? ";
		ps = connection.prepareStatement(sSql);
		ps.setString(1, sContractSerialNo);
		ps.execute();
		ps.close();
	}
}
