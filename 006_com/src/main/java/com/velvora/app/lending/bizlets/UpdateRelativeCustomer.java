/*
 * Saves a customer's new name and MF customer ID in CUSTOMER_INFO, then writes the new name into
 * seven business tables that refer to the same customer ID. Each statement goes through
 * executeUpdate with bound parameters, one after another on the transaction's connection. The
 * method returns "1" however many rows matched.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

/**
 * 更新客户信息及各业务表中的客户名称
 */
public class UpdateRelativeCustomer extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sCustomerID = (String)this.getAttribute("CustomerID");
		String sCustomerName = (String)this.getAttribute("CustomerName");
		String sMFCustomerID = (String)this.getAttribute("MFCustomerID");
		// Missing attributes become empty strings, so the updates then match rows whose key is an
		// empty string and may write an empty name.
		if(sCustomerID == null) sCustomerID = "";
		if(sCustomerName == null) sCustomerName = "";
		if(sMFCustomerID == null) sMFCustomerID = "";
		String sReturnValue = "";
		System.out.println(sCustomerName);
		/*更改客户信息表*/
		String sSql=" update CUSTOMER_INFO set  MFCustomerID = ?,"
					+" CustomerName = ? "
					+" where CustomerID = ? ";
		executeUpdate(Sqlca, sSql, new String[]{sMFCustomerID, sCustomerName, sCustomerID});
		
		/*更改业务出账表*/
		sSql=" update BUSINESS_PUTOUT set  CustomerName = ? "
					+" where CustomerID = ? ";
		executeUpdate(Sqlca, sSql, new String[]{sCustomerName, sCustomerID});
		
		/*更改业务合同表*/
		sSql=" update BUSINESS_CONTRACT set  CustomerName = ? "
					+" where CustomerID = ? ";
		executeUpdate(Sqlca, sSql, new String[]{sCustomerName, sCustomerID});
		
		/*更改本地贷款余额表*/
		sSql=" update LOAN_BALANCE set  CustomerName = ? "
					+" where CustomerID = ? ";
		executeUpdate(Sqlca, sSql, new String[]{sCustomerName, sCustomerID});
		
		/*更改业务申请人表*/
		sSql=" update BUSINESS_APPLICANT set  ApplicantName = ? "
					+" where ApplicantID = ? ";
		// The applicant and relative tables key on ApplicantID and RELATIVEID instead of
		// CustomerID, but the same customer ID is bound to them.
		executeUpdate(Sqlca, sSql, new String[]{sCustomerName, sCustomerID});
		
		/*更改业务申请表*/
		sSql=" update BUSINESS_APPLY set  CustomerName = ? "
					+" where CustomerID = ? ";
		executeUpdate(Sqlca, sSql, new String[]{sCustomerName, sCustomerID});
		
		/*更改借据临时表*/
		sSql=" update business_duebill_tmp set  CustomerName = ? "
					+" where CustomerID = ? ";
		executeUpdate(Sqlca, sSql, new String[]{sCustomerName, sCustomerID});
		
		/*更改客户关联表*/
		sSql=" update CUSTOMER_RELATIVE set  CustomerName = ? "
							+" where RELATIVEID = ? ";
		executeUpdate(Sqlca, sSql, new String[]{sCustomerName, sCustomerID});
		return "1";
	}

	/**
	 * Binds sParams in order to placeholders 1..n, runs the update, and closes the statement in
	 * finally even when binding or execution throws. The array length must match the number of
	 * placeholders in sSql.
	 */
	private static void executeUpdate(Transaction Sqlca, String sSql, String[] sParams) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			for (int i = 0; i < sParams.length; i++) {
				ps.setString(i + 1, sParams[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

}
