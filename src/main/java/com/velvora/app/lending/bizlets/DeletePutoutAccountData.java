/*
 * Deletes a business contract and the records filed under it by object type and number: its
 * pledged items, their links, individual relations, applicants and bail applications. Pledged
 * items are deleted before Guaranty_Relative because the subquery finds them through those links.
 * An empty SerialNo returns "F". Otherwise all deletes run with auto-commit off, are committed
 * together, and "S" is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class DeletePutoutAccountData extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception{
		String sSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo")).replace("'", "''");
		String sObjectType = DataConvert.toString((String)this.getAttribute("ObjectType")).replace("'", "''");
		
		if("".equals(sSerialNo)) return "F";
		Sqlca.conn.setAutoCommit(false);
		Sqlca.executeSQL("delete from Business_Contract where serialno = '"+sSerialNo+"'");
		Sqlca.executeSQL("delete from Guaranty_Info where GuarantyID in(select GuarantyID from  Guaranty_Relative where ObjectType = '"+sObjectType+"' and ObjectNo = '"+sSerialNo+"')");
		Sqlca.executeSQL("delete from Guaranty_Relative where ObjectType = '"+sObjectType+"' and ObjectNo = '"+sSerialNo+"'");
		Sqlca.executeSQL("delete from Business_Ind_Rela where ObjectType = '"+sObjectType+"' and ObjectNo = '"+sSerialNo+"'");
		Sqlca.executeSQL("delete from business_applicant where ObjectType = '"+sObjectType+"' and ObjectNo = '"+sSerialNo+"'");
		Sqlca.executeSQL("delete from Bail_Apply_Info where ObjectType = '"+sObjectType+"' and ObjectNo = '"+sSerialNo+"'");
		Sqlca.conn.commit();
		return "S";
	}
}
