package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteApply extends Bizlet {

	/**
	 * 删除申请，包括业务申请，授信申请，授信额度申请等
	 * 
	 * @method app.DeleteApply.run
	 * @param (String) ObjectNo 业务流水号
	 * @param (String) ObjectType 业务类型编号，FlowObject.ObjectType
	 * @return (String) "Susses" 成功 / "Error" 失败
	 * 
	 */	
	public Object run(Transaction Sqlca) throws Exception {
		
		String sObjectNo 	= DataConvert.toString((String)this.getAttribute("ObjectNo"));	//申请流水号	
		String sObjectType  = DataConvert.toString((String)this.getAttribute("ObjectType"));//申请类型	
		
		if(!"".equals(sObjectNo)&&(!"".equals(sObjectType))){
			
			Sqlca.conn.setAutoCommit(false);
			
			Sqlca.executeSQL("delete from Business_Apply where SerialNo = '"+sObjectNo+"'");
			Sqlca.executeSQL("delete from Flow_Task where ObjectNo = '"+sObjectNo+"' and ObjectType = '"+sObjectType+"'");
			Sqlca.executeSQL("delete from Flow_Object where ObjectNo = '"+sObjectNo+"' and ObjectType = '"+sObjectType+"'");
			
			Sqlca.conn.commit();
			return "Susses";
		} 
		//参数为空，操作失败
		return "Error";
	}

}
