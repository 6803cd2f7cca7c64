/*
 * Reports whether the user named by UserId has any user_power_role row in state 0020, returning
 * "0020" if so and "" otherwise; a null UserId is queried as "".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SelectCheck  extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {

		String sUserId = (String) this.getAttribute("UserId");
		if(sUserId == null) sUserId = "";
		
		ASResultSet rs = null;
		String sSql = "";
		String sState = "";
		sSql = " SELECT State from user_power_role where userid = '"+sUserId.replace("'", "''")+"' and  state='0020'";
		rs = Sqlca.getResultSet(sSql);
		
		// Only whether at least one row exists matters, so just the first row is read.
		if (rs.next()) 
			sState = "0020";
		
		rs.getStatement().close();
	
		return sState;
		

	}
	
}
