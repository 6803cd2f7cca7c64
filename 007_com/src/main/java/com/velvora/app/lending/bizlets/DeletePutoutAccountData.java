package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DeletePutoutAccountData extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		String sContractSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
		String sObjectType = DataConvert.toString((String)this.getAttribute("SerialNo"));
		
		if("".equals(sContractSerialNo)){
			return "F";
		}
		//事务开始
		Sqlca.getConnection().setAutoCommit(false);
		
		//删除合同
		Sqlca.executeSQL(new StringBuilder("delete from Business_Contract where serialno = '").append(sContractSerialNo).append("'").toString());
		//删除合同关联的担保物信息
		Sqlca.executeSQL(new StringBuilder("delete from Guaranty_Info where GuarantyID in(select GuarantyID from  Guaranty_Relative where ObjectType = '").append(sObjectType).append("' and ObjectNo = '").append(sContractSerialNo).append("')").toString());
		
		Sqlca.commit();
		return "S";
	}

}
