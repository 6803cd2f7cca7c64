/*
 * Looks up the Confrim_Value of the 'moneyConfrim' row for ObjectNo in rcs_confrim_status_info and
 * returns it, or an empty string when no value comes back.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckConfrimValue extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		
		String ObjectNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));
		if(ObjectNo == null) ObjectNo = "";
		
		String sConfrimValue = "";
		sConfrimValue = Sqlca.getString("select Confrim_Value from rcs_confrim_status_info where SerialNo = '"+escapeSql(ObjectNo)+"' and Confrim_Type = 'moneyConfrim'");
		
		// Because a null result is defaulted here, callers never receive null.
		if(sConfrimValue == null) sConfrimValue = "";
		
		return sConfrimValue;
	}

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
