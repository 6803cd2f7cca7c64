/*
 * Withdraws a CBCreditApply task by deleting its flow_task and flow_object rows and then its
 * business_apply row, all keyed by ObjectNo. A null ObjectNo becomes an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DelQYRTask extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		if(sObjectNo==null) sObjectNo="";
		
		Sqlca.executeSQL("delete from flow_task where objectType='CBCreditApply' and objectno ='"+sObjectNo+"'");
		Sqlca.executeSQL("delete from flow_object where objectType='CBCreditApply' and objectno ='"+sObjectNo+"'");
		Sqlca.executeSQL("delete from Business_apply where serialno = '"+sObjectNo+"'");
		return "撤销任务成功！";
	}

}
