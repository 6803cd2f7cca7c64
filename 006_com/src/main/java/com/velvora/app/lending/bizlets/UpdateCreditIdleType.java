/*
 * Marks the Credit_Idle row for a contract serial number as idle, with an idle type code picked
 * from the ObjectType attribute, and returns "true" when a known type matched.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateCreditIdleType extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception{
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sObjectType = (String)this.getAttribute("ObjectType");
		
		if(sObjectNo == null) sObjectNo = "";
		sObjectNo = sObjectNo.replace("'", "''");
		if(sObjectType == null)sObjectType = "";
		// Only type1, type2 and type3 map to codes 010, 020 and 030; any other value, including a
		// null turned into an empty string, runs no update and returns "false".
		if (sObjectType.equals("type1")) {
			Sqlca.executeSQL("update Credit_Idle set IdleType = '010' , IdleFlag = '1'" +
					" where ContractSerialNo = '"+sObjectNo+"'");
				return "true";
		}else if (sObjectType.equals("type2")) {
			Sqlca.executeSQL("update Credit_Idle set IdleType = '020' , IdleFlag = '1'" +
					" where ContractSerialNo = '"+sObjectNo+"'");
			return "true";
		}else if (sObjectType.equals("type3")) {
			Sqlca.executeSQL("update Credit_Idle set IdleType = '030' , IdleFlag = '1'" +
					" where ContractSerialNo = '"+sObjectNo+"'");
			return "true";
		} else 
			return "false";
	}	
}
