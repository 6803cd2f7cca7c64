/*
 * Holds a business object's type and number and collects risk check results for it. init sets the
 * connection, the identity and a fresh result list, which riskCheck and getRiskCheckDetail need
 * before they are called. Each call to riskCheck appends one error entry with no details.
 * checkBlackList stands apart and uses the Transaction passed to it rather than the one stored by
 * init.
 */
package com.velvora.app.check;

import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class ApplyRiskCheck implements IRiskCheck {
	private String ObjectType = null;
	private String ObjectNo = null;
	private Transaction Sqlca = null;
	private ArrayList<RiskCheckError> riskCheckErrorArrayList;

	public ApplyRiskCheck() {
	}

	public ApplyRiskCheck(String ObjectNo) {
		this.ObjectNo = ObjectNo;
	}

	public void init(Transaction Sqlca, String ObjectType, String ObjectNo) {
		this.Sqlca = Sqlca;
		this.ObjectType = ObjectType;
		this.ObjectNo = ObjectNo;
		this.riskCheckErrorArrayList = new ArrayList<RiskCheckError>();
	}

	@Override
	public ArrayList<RiskCheckError> getRiskCheckDetail() throws Exception {
		return riskCheckErrorArrayList;
	}

	@Override
	public void riskCheck() throws Exception {
		RiskCheckError riskCheckError = new RiskCheckError(
				this.ObjectType, this.ObjectNo);
		riskCheckErrorArrayList.add(riskCheckError);
	}

	/**
	 * 判断是否为黑名单客户，如果是返回false，否则返回true
	 */
	public boolean checkBlackList(Transaction Sqlca) throws SQLException {
		boolean bResult = true; // true 不是黑名单 false 是黑名单

		String sSql = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sCustomerId = null;

		// 业务申请号关联的CustomerId
		sSql = " select CustomerId from Business_Apply where SerialNo = ?";
		pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, this.ObjectNo);
		rs = pstmt.executeQuery();
		if (rs.next()) {
			sCustomerId = rs.getString("CustomerId");
		}
		rs.close();
		pstmt.close();
		// An application with no matching row is looked up with an empty customer ID.
		if (sCustomerId == null)
			sCustomerId = "";

		// 判断CustomerId是否在黑名单里
		int iCount = 0;
		sSql = " select Count(1) from Black_Info where CustomerId = ? and Status='1'";
		pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sCustomerId);
		rs = pstmt.executeQuery();
		if (rs.next()) {
			iCount = rs.getInt(1);
		}
		rs.close();
		pstmt.close();
		// Any active black list row (Status '1') makes the result false.
		if (iCount > 0)
			bResult = false;
		return bResult;
	}
}
