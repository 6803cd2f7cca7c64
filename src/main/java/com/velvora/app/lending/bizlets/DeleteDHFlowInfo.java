/*
 * Starts from one flow task serial number, finds that task's object number and type, then deletes
 * the application, its flow objects and every flow task for that object, including the starting
 * task. The lookup must run before the deletes, because the final delete removes the row it reads.
 * The task serial number is returned as given, or empty when none was passed.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 根据流程任务流水号删除对应的申请及其流程信息
 *
 */
public class DeleteDHFlowInfo extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{
		ASResultSet	rs			=	null;
		String sObjectNo = null;
		String sObjectType =null;
		//将传入的基本参数转成对应变量
		String sFlowTaskSerialNo = (String)this.getAttribute("FlowTaskSerialNo");
		
		String sSql = "";//---存放sql语句
		
		if(sFlowTaskSerialNo == null) sFlowTaskSerialNo = "";
		
		//查找流程任务对应的对象编号和对象类型
		sSql = " select ObjectNo,ObjectType from FLOW_TASK  where serialno = '"+sFlowTaskSerialNo.replace("'", "''")+"'";
		rs = Sqlca.getASResultSet(sSql);
		// Only the first matching task row is read.
		if (rs.next()) {
			sObjectNo = rs.getString("ObjectNo");
			sObjectType = rs.getString("ObjectType");						
		}
		rs.close();
		
        //先删除申请表
        String sSqlCI = "delete from CALL_INFO where SerialNo = '"+sObjectNo+"'";        
        Sqlca.executeSQL(sSqlCI);
        
        //删除申请与审核关联表
        String sSqlFO = "delete from Flow_Object where ObjectNo = '"+sObjectNo+"' and ObjectType ='"+sObjectType+"'";
        Sqlca.executeSQL(sSqlFO);
        
        //删除流程任务表（FLOW_TASK）
        String sSqlFT =" delete from FLOW_TASK where ObjectNo ='"+sObjectNo+"' and ObjectType='"+sObjectType+"'";
        Sqlca.executeSQL(sSqlFT);
          
		return sFlowTaskSerialNo;
	}

}
