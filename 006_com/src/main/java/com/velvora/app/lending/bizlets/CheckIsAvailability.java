/*
 * Adds up how many rows in five lending tables reference one customer ID: as applicant, contract
 * holder, co-applicant, related party or guarantor. It returns the total as a decimal string. run
 * reads the CustomerID attribute and sends each count through countOf on the transaction's
 * connection, and any failure yields "error" instead.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 检查客户可用性
 */
public class CheckIsAvailability extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) {
		try {
			//获取客户编号
			String sCustomerID = (String)this.getAttribute("CustomerID");
			// A missing attribute becomes an empty string, so every query gets a non-null bind
			// value.
			if(sCustomerID == null ) sCustomerID = "";
			
			//查找业务
			int iCount = 0;
			String sSql = "";
			sSql = " select count(*) as sCount from BUSINESS_APPLY where CustomerID = ? ";
			iCount += countOf(Sqlca, sSql, sCustomerID);

			//查找合同
			sSql = " select count(*) as sCount from BUSINESS_CONTRACT where CustomerID = ? ";
			iCount += countOf(Sqlca, sSql, sCustomerID);
			
			//查找从借人
			sSql = " select count(*) as sCount from BUSINESS_APPLICANT where ApplicantID = ? ";
			iCount += countOf(Sqlca, sSql, sCustomerID);
			//查找相关人
			sSql = " select count(*) as sCount from CUSTOMER_RELATIVE where RelativeID = ? ";
			iCount += countOf(Sqlca, sSql, sCustomerID);
			//查找保证人
			sSql = " select count(*) as sCount from GUARANTY_CONTRACT where GuarantorID = ? ";
			iCount += countOf(Sqlca, sSql, sCustomerID);
				//将检查结果返回
			return String.valueOf(iCount);
		} catch (Exception e) {
			// A failure in any of the five queries throws away the partial sum, so callers must
			// check for this literal before parsing a number.
			return "error";
		}
	}

	/**
	 * Runs one count query with a single string parameter and returns 0 when no row comes back;
	 * the statement is closed in finally even when the query throws.
	 */
	private int countOf(Transaction Sqlca, String sSql, String sValue) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			ps.setString(1, sValue);
			ResultSet rs = ps.executeQuery();
			int iCount = 0;
			if(rs.next()){
				iCount = rs.getInt("sCount");
			}
			rs.close();
			return iCount;
		} finally {
			ps.close();
		}
	}

}
