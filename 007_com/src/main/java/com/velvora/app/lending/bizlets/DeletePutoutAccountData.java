/*
 * Deletes a contract and the collateral records linked to it under the given object type, in one
 * transaction that commits after both deletes and returns S. An empty serial number returns F
 * before the connection is touched.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DeletePutoutAccountData extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		String sContractSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
		String sObjectType = DataConvert.toString((String)this.getAttribute("ObjectType"));
		
		if("".equals(sContractSerialNo)){
			return "F";
		}
		//事务开始
		Sqlca.getConnection().setAutoCommit(false);
		
		//删除合同
		PreparedStatement ps = Sqlca.getConnection().prepareStatement("delete from Business_Contract where serialno = ?");
		try {
			ps.setString(1, sContractSerialNo);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		//删除合同关联的担保物信息
		ps = Sqlca.getConnection().prepareStatement("delete from Guaranty_Info where GuarantyID in(select GuarantyID from  Guaranty_Relative where ObjectType = ? and ObjectNo = ?)");
		try {
			ps.setString(1, sObjectType);
			ps.setString(2, sContractSerialNo);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		
		Sqlca.commit();
		return "S";
	}

}
