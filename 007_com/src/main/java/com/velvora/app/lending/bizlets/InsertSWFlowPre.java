/*
 * Clears the return flag on the flow_task row whose SerialNo is the ObjectNo attribute, then adds
 * a FlowApply record to flow_pre with status "1" and type "0", stamped with the PLOAN_SETUP
 * business date and the clock time, and returns "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 功能：更新待办任务状态并插入流程预处理记录
 */

public class InsertSWFlowPre extends Bizlet 
{
    public Object run(Transaction Sqlca) throws Exception 
    {	
    	// If ObjectNo is absent, String.valueOf gives the text "null", which is then used as the
    	// key.
    	String sSerialNo = String.valueOf((String)this.getAttribute("ObjectNo")).replace("'", "''");//流程流水号
    	//获取系统日期
    	String sBusinessDate = Sqlca.getString(DataConvert.toString(" select CurDeductDate from PLOAN_SETUP "));
    	String sNow = sBusinessDate +" " + StringFunction.getNow();
    	
    	//重置待办任务的退回标识
    	Sqlca.executeSQL("update flow_task set UNTREADFLAG='0' where SerialNo = '"+sSerialNo+"'");
    	Sqlca.executeSQL("insert into flow_pre(ObjectNo,ObjectType,PreTime,Status,PreType,ConfirmPreTime)values('"+sSerialNo+"','FlowApply','"+sNow+"','1','0','')");
    	return "true";
    }
}
