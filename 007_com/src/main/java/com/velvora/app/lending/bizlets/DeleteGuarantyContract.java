/*
 * Deletes a guaranty contract and the data hanging from it, but keeps the contract and its
 * collateral when the contract is type 020 with status 020 or 030. Values are quoted into the SQL
 * after doubling single quotes. When the contract may go, collateral owners and status-01
 * collateral records linked through GUARANTY_RELATIVE are removed first, then the contract itself.
 * The collateral links and the object-to-contract link in the catalog's relation table are removed
 * in every case. The result is always SUCCEEDED unless a statement throws.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteGuarantyContract extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{
		
		String sObjectType = (String)this.getAttribute("ObjectType");//对象类型
		String sObjectNo = (String)this.getAttribute("ObjectNo");//对象编号
		String sSerialNo = (String)this.getAttribute("SerialNo");//担保合同流水号
		
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sSerialNo == null) sSerialNo = "";
		// Doubling quotes keeps a value such as O'Neil inside its string literal as O''Neil.
		sObjectType = sObjectType.replace("'", "''");
		sObjectNo = sObjectNo.replace("'", "''");
		sSerialNo = sSerialNo.replace("'", "''");

		String sRelativeTableName = "";

		ASResultSet rs = null;
		//根据对象类型取得对应的关联表名
		String sSql = " select RelativeTable from OBJECTTYPE_CATALOG  where ObjectType = '"+sObjectType+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sRelativeTableName = DataConvert.toString(rs.getString("RelativeTable"));
		}
		rs.getStatement().close();
		
		int iCount = 0;
		// A positive count means the contract is of the protected kind, for example type 020 in
		// status 030, so only its links are deleted below.
		sSql = " select count(SerialNo) from GUARANTY_CONTRACT  where SerialNo = '"+sSerialNo+"' "+
				" and ContractType = '020' "+
				" and (ContractStatus = '020' "+
				" or ContractStatus = '030')";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())
			iCount = rs.getInt(1);
		rs.getStatement().close();

		if(iCount <= 0){
			//删除权属表信息
			sSql = " delete from GUARANTY_OWNER  where GuarantyID in "+
					" (select GuarantyID from GUARANTY_RELATIVE  where ObjectType = '"+sObjectType+"' "+
					" and ObjectNo='"+sObjectNo+"' "+
					" and ContractNo = '"+sSerialNo+"') "+
					" and GuarantyID in (select GuarantyID from GUARANTY_INFO  where Status = '01') ";
			Sqlca.executeSQL(sSql);

			//删除核心担保信息
			sSql = " delete from GUARANTY_INFO  where GuarantyID in "+
					" (select GuarantyID from GUARANTY_RELATIVE  where ObjectType = '"+sObjectType+"' "+
					" and ObjectNo='"+sObjectNo+"' "+
					" and ContractNo = '"+sSerialNo+"') "+
					" and Status = '01' ";
			Sqlca.executeSQL(sSql);

			//删除担保合同信息
			sSql = " delete from GUARANTY_CONTRACT  where SerialNo = '"+sSerialNo+"' ";
			Sqlca.executeSQL(sSql);
		}
		
		//删除合同与押品的关系表信息
		sSql = " delete from GUARANTY_RELATIVE  where ObjectType = '"+sObjectType+"' "+
				" and ObjectNo = '"+sObjectNo+"' "+
				" and ContractNo = '"+sSerialNo+"' ";
		Sqlca.executeSQL(sSql);
		
		//删除对象与合同的关系表信息
		sSql = " delete from "+sRelativeTableName+" "+
				" where SerialNo = '"+sObjectNo+"' "+
				" and ObjectType = 'GuarantyContract' "+
				" and ObjectNo='"+sSerialNo+"' ";
		Sqlca.executeSQL(sSql);
		
		return "SUCCEEDED";
	}
}
