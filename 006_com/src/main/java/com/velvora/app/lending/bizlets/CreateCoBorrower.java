/*
 * Reads the object type, object number, co-borrower ID, name and status attributes, and inserts
 * one BUSINESS_APPLICANT row that links the co-borrower to that object. The new row's serial
 * number is returned to the caller.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 新增共同申请人
 * @param sObjectType		关联对象类型
 * @param sObjectNo		    关联对象编号
 * @param sCoBorrowerID 	共同申请人ID
 * @param sCoBorrowerName 	共同申请人名称
 * @param sStatus  			其他共同申请人标识
 *
 */
public class CreateCoBorrower extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception
	{

		String sObjectType 			= (String) this.getAttribute("ObjectType");
		String sObjectNo 			= (String) this.getAttribute("ObjectNo");
		String sCoBorrowerID 		= (String) this.getAttribute("CoBorrowerID");
		String sCoBorrowerName 		= (String) this.getAttribute("CoBorrowerName");
		String sStatus 				= (String) this.getAttribute("Status");

		// The values are printed before the null defaults below, so a missing attribute shows up
		// here as "null".
		System.out.println("sObjectType:"+sObjectType+"  sStatus:"+sStatus+"  sCoBorrowerName:"+sCoBorrowerName);

		// Missing attributes become empty strings so the replace calls and string concatenation
		// below cannot hit a null.
		if(sObjectType == null) sObjectType= "";
		if(sObjectNo == null) sObjectNo = "";
		if(sCoBorrowerID == null) sCoBorrowerID = "";
		if(sCoBorrowerName == null) sCoBorrowerName ="";
		if(sStatus == null) sStatus = "";

		//生成流水号
		String sSerialNo = DBFunction.getSerialNo("BUSINESS_APPLICANT","SERIALNO","",null);
		String sSql = "";
		//单引号转义，防止SQL注入
		sSql = " insert into BUSINESS_APPLICANT(OBJECTTYPE,OBJECTNO,SERIALNO,APPLICANTID,APPLICANTNAME,Status) "+
				" values('"+sObjectType.replace("'", "''")+"','"+sObjectNo.replace("'", "''")+"','"+sSerialNo+"','"+sCoBorrowerID.replace("'", "''")+"','"+sCoBorrowerName.replace("'", "''")+"','"+sStatus.replace("'", "''")+"') ";
		// The insert runs in the caller's Transaction, so whether it is committed is left to the
		// caller.
		Sqlca.executeSQL(sSql);
		// The caller gets the generated serial number so it can refer to the new applicant row.
		return sSerialNo;
	}

}
