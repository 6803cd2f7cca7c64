/*
 * Resets the untread flag on the flow_task row whose SerialNo equals ObjectNo, and queues a
 * FlowApply trigger in flow_pre. The trigger time is the main accounting date from PLOAN_SETUP
 * joined to the current time by a space. The new row gets status '1' and PreType '0', and the
 * method returns "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 识别账务处理流(启动)
 */
public class InsertSWFlowPre extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		//取公共方法中传入的ObjectNo
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		// A null ObjectNo stays null, and Java string concatenation then writes the text null into
		// both statements.
		String sSqlObjectNo = sObjectNo == null ? null : sObjectNo.replace("'", "''");
		String sCurDeductDate = Sqlca.getString(DataConvert.toString(" select CurDeductDate from PLOAN_SETUP ")); //主账务日期
		String sPreTime = sCurDeductDate+" "+StringFunction.getNow();//生成下次启动流程的触发时间
		
		
		//将flow_task表的UNTREADFLAG修改为0
		Sqlca.executeSQL("update flow_task set UNTREADFLAG='0' where SerialNo = '"+sSqlObjectNo+"'");
		//插入数据生成下次处理时间
		Sqlca.executeSQL("insert into flow_pre(ObjectNo,ObjectType,PreTime,Status,PreType,ConfirmPreTime)" +
				"values('"+sSqlObjectNo+"','FlowApply','"+sPreTime+"','1','0','')");
		
		return "true";
	}
}
