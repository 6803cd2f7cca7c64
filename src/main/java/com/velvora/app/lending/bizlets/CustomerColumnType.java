/*
 * Checks whether a customer has a customer_column row of the requested customer type and returns
 * "Success" if one exists, otherwise "Failure".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
 * 后台JAVA方法
 * @return:
 * 	Success (on the list with the requested type) or Failure
 * */

public class CustomerColumnType extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception{
		String sCustomerID = DataConvert.toString((String) this.getAttribute("CustomerID"));
		String sCustomerType = DataConvert.toString((String) this.getAttribute("CustomerType"));
		
		String sType ="";;
		String sResult = "Failure";
		String sSql =  " select ccl.customertype From customer_column ccl"
					  +" where ccl.customerid='"+escapeSql(sCustomerID)+"'";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		// Keeps reading after a match, but once the result is "Success" it never goes back. With
		// no rows at all the result stays "Failure".
		while(rs.next()){
			sType = DataConvert.toString(rs.getString("customertype"));
			if(sCustomerType.equals(sType)){
				sResult = "Success";
			}
		}
		rs.close();
		return sResult;
	}

	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

}
