/*
 * Checks whether a customer ID has a customer_column entry of the requested type. It reads the
 * CustomerID and CustomerType attributes, queries every customer_column row for that ID, and
 * returns "Success" on a type match or "Failure" otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 判断客户行名单的客户是否是名单内客户
 */

public class CustomerColumnType extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {

		String sCustomerID = DataConvert.toString((String) this.getAttribute("CustomerID"));
		String sCustomerType = DataConvert.toString((String) this.getAttribute("CustomerType"));

		String sReturn = "Failure";
		PreparedStatement pStmt = Sqlca.conn.prepareStatement(" select ccl.customertype From customer_column ccl where ccl.customerid=?");
		pStmt.setString(1, sCustomerID);
		ResultSet rs2 = pStmt.executeQuery();
		// One matching row is enough, since later rows never reset the result; finding no rows
		// leaves "Failure".
		while(rs2.next()){
			String sColumn2 = DataConvert.toString(rs2.getString("customertype"));
			if(sCustomerType.equals(sColumn2)){
				sReturn = "Success";
			}
		}
		rs2.close();
		pStmt.close();
		return sReturn;
	}		
}
