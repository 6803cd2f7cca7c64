/*
 * Cancels FX check tasks by deleting their flow_task and flow_object rows of type 'FXCheckType'
 * and the matching fxcheck_info rows. Several serial numbers can be passed in one value, separated
 * by "@".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DelFXCheck extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String)this.getAttribute("SerialNo");
		if(sObjectNo==null) sObjectNo="";
		// Quotes are doubled before the split, so the quotes added next are kept as list
		// separators.
		sObjectNo = sObjectNo.replace("'", "''");
		
		// Turns "A@B" into A','B, which the surrounding quotes make the IN list 'A','B'.
		sObjectNo = sObjectNo.replaceAll("@", "','");
		
		Sqlca.executeSQL("delete from flow_task where objectType='FXCheckType' and objectno in('"+sObjectNo+"')");
		Sqlca.executeSQL("delete from flow_object where objectType='FXCheckType' and objectno in('"+sObjectNo+"')");
		Sqlca.executeSQL("delete from fxcheck_info where serialno in ('"+sObjectNo+"')");
		
		return "撤销任务成功！";
	}

}
