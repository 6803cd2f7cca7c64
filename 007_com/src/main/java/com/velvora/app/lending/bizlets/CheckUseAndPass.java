/*
 * Checks whether the credit application linked to a guaranty activity number has a finished
 * approval task, returning success if any matching flow_task row exists and fail otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckUseAndPass extends Bizlet{
	/**
	 * 代码功能：检查使用额度的申请是否核批通过
	 * 输入参数：sSerialNo 业务申请流水号
	 * 输出参数：String 核批通过及核批未通过
	 */
	public Object run(Transaction Sqlca) throws Exception{
		String sSerialNo = (String) this.getAttribute("sSerialNo");//合同编号
		// The inner query collects the object numbers of CBCreditApply links whose guaranty record
		// carries this activity number.
		String sql1 = "select gr.objectno from guaranty_info gi ,guaranty_relative gr where gi.guarantyid=gr.guarantyid  and gr.objecttype='CBCreditApply' and gi.activityno='"+(sSerialNo == null ? null : sSerialNo.replace("'", "''"))+"'";//查出使用的额度申请编号
		// A task counts only when endtime is set and phaseno is 1000.
		String sql = " Select * from flow_task where objectno in ( "+sql1+") and endtime is not null and phaseno='1000'  and objecttype='CBCreditApply'";//已办理完成的核批任务
		ASResultSet rs =  Sqlca.getASResultSet(sql);
		if(rs.next()){
			rs.close();
			return "success";
		}else{
			return "fail";
		}
	}
}
