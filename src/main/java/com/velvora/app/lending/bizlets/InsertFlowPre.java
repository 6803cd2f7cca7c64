/*
 * Marks one flow task with UNTREADFLAG '2' and records a FlowApply pre-processing entry for it in
 * flow_pre, with Status '1' and PreType '0'. PreTime and ConfirmPreTime both take the
 * CurDeductDate from PLOAN_SETUP followed by the current time. The result is always "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 标记任务并插入流程预处理记录
 */
public class InsertFlowPre extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sFlowSerialNo = (String)this.getAttribute("ObjectNo");//流水号
		// The serial number is quote-escaped once here because it is used in both statements
		// below.
		if (sFlowSerialNo != null) sFlowSerialNo = sFlowSerialNo.replace("'", "''");
		
		String sCurDeductDate = Sqlca.getString(DataConvert.toString(" select CurDeductDate from PLOAN_SETUP "));
		
		// The business deduction date, not the calendar date, supplies the date part of the
		// timestamp.
		String sCurDeductDateTime = sCurDeductDate+" "+StringFunction.getNow();
		//更新任务列表
		Sqlca.executeSQL("update flow_task set UNTREADFLAG='2' where SerialNo = '" + sFlowSerialNo+"'");
		Sqlca.executeSQL("insert into flow_pre(ObjectNo,ObjectType,PreTime,Status,PreType,ConfirmPreTime)values('" + sFlowSerialNo+"','FlowApply','"+sCurDeductDateTime+"','1','0','"+sCurDeductDateTime+"')");

		return "true";
	}
}
