/*
 * Creates a guaranty contract for a business object and links it to that object. run generates a
 * GUARANTY_CONTRACT serial number, then looks up the object type's relation table in
 * objecttype_catalog. It inserts a link row there, with the object number as SerialNo and the new
 * contract as ObjectNo, then inserts the contract with contract type and status both '010'. It
 * returns the new serial number.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 功能：创建保证信息
 * 
 */
public class CreateEnsureInfo extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = (String) this.getAttribute("ObjectType");
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		String sCoBorrowerID = (String) this.getAttribute("CoBorrowerID");
		String sCoBorrowerName = (String) this.getAttribute("CoBorrowerName");
		String sVouchType = (String) this.getAttribute("VouchType");
		String sGuarantorType = (String) this.getAttribute("GuarantorType");

		if (sObjectType == null)
			sObjectType = "";
		if (sObjectNo == null)
			sObjectNo = "";
		if (sCoBorrowerID == null)
			sCoBorrowerID = "";
		if (sCoBorrowerName == null)
			sCoBorrowerName = "";
		if (sGuarantorType == null)
			sGuarantorType = "";

		ASResultSet rs = null;
		String sSql = "";

		// Generated first because both the link row and the contract row use it.
		String sSerialNo = DBKeyHelp.getSerialNo("GUARANTY_CONTRACT","SERIALNO",Sqlca);
		// The table name read here is joined straight into the next insert, so the catalog entry
		// for the object type decides which table receives the link.
		String sRelativeTable = Sqlca.getString("select relativetable from objecttype_catalog where objecttype = '"+escapeSql(sObjectType)+"'");
		//为业务申请、担保合同、业务合同信息表添加关联记录
		Sqlca.executeSQL("insert into "+sRelativeTable+"(SerialNo,ObjectType,ObjectNo) values('"+escapeSql(sObjectNo)+"','GuarantyContract','"+sSerialNo+"')");
		//为担保合同信息表添加信息
		Sqlca.executeSQL("insert into GUARANTY_CONTRACT(SerialNo,ContractType,VouchType,ContractStatus,GuarantorID,GuarantorName,GuarantorType) values('"+
				sSerialNo+"','010','"+escapeSql(sVouchType)+"','010','"+escapeSql(sCoBorrowerID)+"','"+escapeSql(sCoBorrowerName)+"','"+escapeSql(sGuarantorType)+"')");
		return sSerialNo;
	}

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
