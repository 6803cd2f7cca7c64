/*
 * Removes a guaranty contract's link to a business object and, unless the contract is a protected
 * one, also removes the contract and its pledged items. It first looks up the object type's
 * relative table in OBJECTTYPE_CATALOG. It then counts GUARANTY_CONTRACT rows for the serial
 * number with ContractType '020' and status '020' or '030'. A zero count lets it delete the
 * owners, the items in Status '01' and the contract itself. The GUARANTY_RELATIVE link and the
 * relative-table row are deleted in every case, and "SUCCEEDED" is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteGuarantyContract extends Bizlet {
   
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取参数信息
		String sObjectType=(String) this.getAttribute("ObjectType");//对象类型
		String sObjectNo=(String) this.getAttribute("ObjectNo");//对象编号
		String sSerialNo=(String) this.getAttribute("SerialNo");//担保合同编号

		//初始化变量信息
		String sRelativeTable = "";
		if (sObjectType == null) sObjectType = "";
		if (sObjectNo == null) sObjectNo = "";
		if (sSerialNo == null) sSerialNo = "";
		// Single quotes are doubled so each value stays one SQL string literal; for example O'Neil
		// becomes O''Neil.
		sObjectType = sObjectType.replace("'", "''");
		sObjectNo = sObjectNo.replace("'", "''");
		sSerialNo = sSerialNo.replace("'", "''");
		int iCount = 0;
		String sSql = "";
		
		//获取其他业务状态的担保关联表名
		sSql = " select RelativeTable from OBJECTTYPE_CATALOG " +
				" where ObjectType = '"+sObjectType+"' ";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		// Only the first catalog row is read; when none matches, sRelativeTable keeps its empty
		// initial value.
		if (rs.next()) {
			sRelativeTable = DataConvert.toString(rs.getString("RelativeTable"));
		}
		rs.getStatement().close();
		rs = null;
		
		//满足以下条件的担保合同不进行删除处理
		iCount = 0;
		sSql = " select count(SerialNo) from GUARANTY_CONTRACT " +
				" where SerialNo = '"+sSerialNo+"' " +
				" and ContractType = '020' " +
				" and (ContractStatus = '020' " +
				" or ContractStatus = '030')";
		rs = Sqlca.getASResultSet(sSql);
		if (rs.next()) {
			iCount = rs.getInt(1);
		}
		rs.getStatement().close();
		rs = null;

		//如果不满足上述条件，则删除相关表信息
		if (iCount <= 0) {
			// Owners go before GUARANTY_INFO, and both go before GUARANTY_RELATIVE, because the
			// subqueries find the GuarantyIDs through GUARANTY_RELATIVE and GUARANTY_INFO.Status;
			// once those rows are gone, the later deletes would match nothing.
			sSql = " delete from GUARANTY_OWNER " +
					" where GuarantyID in " +
					" (select GuarantyID from GUARANTY_RELATIVE " +
					" where ObjectType = '"+sObjectType+"' " +
					" and ObjectNo='"+sObjectNo+"' " +
					" and ContractNo = '"+sSerialNo+"') " +
					" and GuarantyID in " +
					" (select GuarantyID from GUARANTY_INFO where Status = '01') ";
			Sqlca.executeSQL(sSql);
			sSql = " delete from GUARANTY_INFO " +
					" where GuarantyID in " +
					" (select GuarantyID from GUARANTY_RELATIVE " +
					" where ObjectType = '"+sObjectType+"' " +
					" and ObjectNo='"+sObjectNo+"' " +
					" and ContractNo = '"+sSerialNo+"') " +
					" and Status = '01' ";
			Sqlca.executeSQL(sSql);
			sSql = " delete from GUARANTY_CONTRACT " +
					" where SerialNo = '"+sSerialNo+"' ";
			Sqlca.executeSQL(sSql);
		}
		
		//从对应业务合同中删除担保合同关联
		sSql = " delete from GUARANTY_RELATIVE " +
				" where ObjectType = '"+sObjectType+"' " +
				" and ObjectNo = '"+sObjectNo+"' " +
				" and ContractNo = '"+sSerialNo+"' ";
		Sqlca.executeSQL(sSql);
		// In the relative table, SerialNo holds the business object number and ObjectNo holds the
		// guaranty contract number, the reverse of GUARANTY_RELATIVE.
		sSql = " delete from "+sRelativeTable+" " +
				" where SerialNo = '"+sObjectNo+"' " +
				" and ObjectType = 'GuarantyContract' " +
				" and ObjectNo='"+sSerialNo+"' ";
		Sqlca.executeSQL(sSql);
		
		return "SUCCEEDED";
	}

}
