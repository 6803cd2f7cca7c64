/*
 * Undoes a send-back by deleting the CALL_INFO row whose SerialNo equals ObjectNo, plus the
 * FLOW_OBJECT and FLOW_TASK rows for that ObjectNo and ObjectType pair. It returns the ObjectNo as
 * received, without the quote doubling used in the SQL.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteDHApplyFlow extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String)this.getAttribute("ObjectNo");
		String sObjectType =(String)this.getAttribute("ObjectType");
		// Null parameters become empty strings, so the deletes then match only rows whose keys are
		// empty.
		if(sSerialNo == null) sSerialNo = "";
		if(sObjectType == null) sObjectType = "";
		
		String sSql = "";
		
		//取消打回，删除本节点的相关数据（打回前新增的数据）
		//删除Call_Info表数据
	 	sSql = 	" delete from CALL_INFO where SerialNo ='"+sSerialNo.replace("'", "''")+"'";
	 	Sqlca.executeSQL(sSql);
	 	//删除Flow_Object表数据
	 	sSql = 	" delete from FLOW_OBJECT where ObjectNo ='"+sSerialNo.replace("'", "''")+"' and ObjectType='"+sObjectType.replace("'", "''")+"'";
	 	Sqlca.executeSQL(sSql);
	
	 	//删除Flow_Task表数据
	 	sSql = 	" delete from FLOW_TASK where ObjectNo ='"+sSerialNo.replace("'", "''")+"' and ObjectType='"+sObjectType.replace("'", "''")+"'";
	 	Sqlca.executeSQL(sSql);
		return sSerialNo;
	}
}
