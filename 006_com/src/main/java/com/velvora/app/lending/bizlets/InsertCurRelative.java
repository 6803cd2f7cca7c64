/*
 * Links a guarantor serial number to a contract in the relation table that objecttype_catalog
 * names for the object type, and adds a matching guaranty_contract row. It first counts an
 * existing 'GuarantyContract' link for the contract and serial pair. If none exists, it inserts
 * the link and the guaranty row and returns "1"; if one exists, it writes nothing and returns "0".
 * The object type also chooses the contract status written to guaranty_contract.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 资源化后在保证人基本信息的增改同时（增加担保或者担保变更时），如果关联关系不存在，将往当前合同关联关系表中增加数据
 * 担保或者担保变更时插入数据到合同的同时插入数据到担保合同表(grarantyContract)
 */
public class InsertCurRelative extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String)this.getAttribute("ObjectNo");//业务流水号ObjectNo即:法人流水号GCSerialNo
		String sLineID = (String)this.getAttribute("LineID");
		String sContractSerialNo = (String)this.getAttribute("SerialNo");//合同流水号
		String sObjectType = (String)this.getAttribute("ObjectType");//业务对象类型
		String sCustomerID = (String)this.getAttribute("CustomerID");
		String sCustomerName = (String)this.getAttribute("EnterpriseName");
		String sGuarantorType = (String)this.getAttribute("GuarantorType");
		String sAssureTermType = (String)this.getAttribute("AssureTermType");
		String sAssureOtherTerm = (String)this.getAttribute("AssureOtherTerm");
		
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sLineID == null) sLineID = "";
		if(sObjectType == null) sObjectType = "";
		if(sGuarantorType == null) sGuarantorType = "";
		if(sAssureTermType == null) sAssureTermType = "";
		if(sAssureOtherTerm == null) sAssureOtherTerm = "";
		
		String sMessage = "true";
		String sRemark = "";
		// The relation table name comes from the catalog row for this object type and is
		// concatenated straight into the following SQL as a table name, so the catalog must hold a
		// usable table for every object type this bizlet is called with.
		String sRelativeTable = Sqlca.getString("SELECT relativetable FROM objecttype_catalog where objecttype = '"+sObjectType+"'");
		ASResultSet rs = null;
		int iCount = 0;//统计个数
		// The count covers only the 'GuarantyContract' object type, with the contract serial
		// number as ObjectNo and the guarantor serial number as SerialNo.
		rs = Sqlca.getASResultSet(" select count(SERIALNO) from  "+sRelativeTable +" where ObjectType = 'GuarantyContract' " +
				" and ObjectNo = '"+escapeSql(sContractSerialNo)+"' and serialno = '"+escapeSql(sObjectNo)+"'");
		if(rs.next())
			iCount = rs.getInt(1);
		rs.getStatement().close();
		// The guaranty_contract insert happens only together with a new link, so calling this
		// twice for the same pair adds the guaranty row once.
		if (iCount<1){
			String sInsert=
					" insert into "+sRelativeTable +"(ObjectType,ObjectNo,SerialNo)"+
					" values('GuarantyContract','"+escapeSql(sContractSerialNo)+"','"+escapeSql(sObjectNo)+"') ";
			Sqlca.executeSQL(sInsert);
			// Both branches write VouchType '010' and the contract serial number as SERIALNO.
			// ChangeGuarantyType writes CONTRACTSTATUS 'Add2'; any other object type writes '010'.
			if(sObjectType.equals("ChangeGuarantyType"))//担保变更时插入数据到合同的同时插入数据到担保合同表
			{
				Sqlca.executeSQL("insert into guaranty_contract(VouchType,SERIALNO,LINEID,GUARANTORID,GUARANTORNAME,CONTRACTSTATUS,GUARANTORTYPE,AssureTermType,AssureOtherTerm)  values('010','"+escapeSql(sContractSerialNo)+"','"+escapeSql(sLineID)+"','"+escapeSql(sCustomerID)+"','"+escapeSql(sCustomerName)+"','Add2','"+escapeSql(sGuarantorType)+"','"+escapeSql(sAssureTermType)+"','"+escapeSql(sAssureOtherTerm)+"')");
			}else
			{
				Sqlca.executeSQL("insert into guaranty_contract(vouchtype,SERIALNO,LINEID,GUARANTORID,GUARANTORNAME,CONTRACTSTATUS,GUARANTORTYPE,AssureTermType,AssureOtherTerm)  values('010','"+escapeSql(sContractSerialNo)+"','"+escapeSql(sLineID)+"','"+escapeSql(sCustomerID)+"','"+escapeSql(sCustomerName)+"','010','"+escapeSql(sGuarantorType)+"','"+escapeSql(sAssureTermType)+"','"+escapeSql(sAssureOtherTerm)+"')");
			}
			sMessage = "1";
		}else
			sMessage = "0";
		return sMessage;
	}

	/**
	 * Doubles each single quote so the value stays inside its SQL string literal, for example
	 * O'Neil becomes O''Neil; null is returned as null.
	 */
	private static String escapeSql(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}
