/*
 * Creates a guaranty contract and links it to a business object, returning the new contract serial
 * number. It takes a fresh serial from GUARANTY_CONTRACT.SERIALNO, looks up the relation table for
 * ObjectType in objecttype_catalog, and inserts a link row there. It then inserts the contract row
 * with ContractType and ContractStatus both fixed to '010'. Attribute values are placed in SQL
 * literals with single quotes doubled.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CreateEnsureInfo extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sCoBorrowerID = (String)this.getAttribute("CoBorrowerID");
		String sCoBorrowerName = (String)this.getAttribute("CoBorrowerName");
		String sVouchType = (String)this.getAttribute("VouchType");
		String sGuarantorType = (String)this.getAttribute("GuarantorType");
		
		if(sObjectType == null) sObjectType = "";			
		if(sObjectNo == null) sObjectNo = "";	
		if(sCoBorrowerID == null) sCoBorrowerID = "";	
		if(sCoBorrowerName == null) sCoBorrowerName = "";	
		if(sGuarantorType == null) sGuarantorType = "";	
		
			
		String sTableName="";

		String sContractSerialNo = DBFunction.getSerialNo("GUARANTY_CONTRACT", "SERIALNO", Sqlca);

		// The table name comes from the catalog and is concatenated into the SQL as is, so the
		// catalog row must hold a usable table name.
		sTableName=Sqlca.getString("select relativetable from objecttype_catalog where objecttype = '"+escapeSql(sObjectType)+"'");
		
		Sqlca.executeSQL("insert into "+sTableName+"(SerialNo,ObjectType,ObjectNo) values('"+escapeSql(sObjectNo)+"','GuarantyContract','"+sContractSerialNo+"')");
		Sqlca.executeSQL("insert into GUARANTY_CONTRACT(SerialNo,ContractType,VouchType,ContractStatus,GuarantorID,GuarantorName,GuarantorType) values('"+sContractSerialNo+"','010','"+escapeSql(sVouchType)+"','010','"+escapeSql(sCoBorrowerID)+"','"+escapeSql(sCoBorrowerName)+"','"+escapeSql(sGuarantorType)+"')");
		
		return sContractSerialNo;
	}

	/**
	 * Doubles each single quote so a value can sit inside a SQL string literal, e.g. O'Neil
	 * becomes O''Neil; null is returned as null.
	 */
	private static String escapeSql(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}
