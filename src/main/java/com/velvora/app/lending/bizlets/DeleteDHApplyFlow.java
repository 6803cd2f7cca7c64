/*
 * Deletes an application by its serial number, along with its flow objects and flow tasks of the
 * given object type. It returns the object number as passed in, or an empty string when none was
 * passed.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 删除申请及其流程对象与流程任务。
 *
 */
public class DeleteDHApplyFlow extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{
		//将传入的基本参数转成对应变量
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sObjectType = (String)this.getAttribute("ObjectType");
		
		String sSql = "";//---存放sql语句
		
		if(sObjectNo == null) sObjectNo = "";
		if(sObjectType == null) sObjectType = "";
		
		//删除申请表
		sSql = " delete from CALL_INFO where SerialNo ='"+sObjectNo.replace("'", "''")+"'";
		Sqlca.executeSQL(sSql);

		//删除申请与审核关联表
		sSql = " delete from FLOW_OBJECT where ObjectNo ='"+sObjectNo.replace("'", "''")+"' and ObjectType='"+sObjectType.replace("'", "''")+"'";
		Sqlca.executeSQL(sSql);
		//删除流程任务表（FLOW_TASK）
		sSql = " delete from FLOW_TASK where ObjectNo ='"+sObjectNo.replace("'", "''")+"' and ObjectType='"+sObjectType.replace("'", "''")+"'";
		Sqlca.executeSQL(sSql);

		return sObjectNo;
	}

}
