/*
 * Returns "false" when any ind_relative row for the given object number has a non-empty Isaware
 * value, and "true" otherwise. A missing SerialNo is treated as empty, and finding no rows also
 * gives "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class CheckAXIsaware extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sPOSerialNo = (String) this.getAttribute("SerialNo");
		if (sPOSerialNo == null) sPOSerialNo = "";
		
		String sIsaware = "";
		boolean bPass = true;
		
		ASResultSet rs = Sqlca.getASResultSet("select Isaware from ind_relative where objectno = '"+sPOSerialNo.replaceAll("'", "''")+"'");
		while(rs.next()){
			sIsaware = DataConvert.toString(rs.getString("Isaware"));
			// The first non-empty value decides the result, so the loop stops there.
			if(!"".equals(sIsaware)){
				bPass = false;
				break;
			}
		}
		
		rs.getStatement().close();
		
		String sTmp = "false";
		if (bPass){
			sTmp = "true";
		}
		
		return sTmp;
	}

}
