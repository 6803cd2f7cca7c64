/*
 * Unloads an archive from an object in two steps. It first runs ClearIndexNo with the same object
 * and index number, and only when that returns "true" it marks the object's archive links as
 * unloaded, with status '05' and today's date. It returns "1" whichever way the first step goes.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 影像卸载归档信息
 * 1、移除归档号
 * 2、更新关联档案表的归档为05（卸载）
 */

public class UpdateArchivesUnload extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String)this.getAttribute("ObjectNo");			//借据号/申请流水号
		String sObjectType = (String)this.getAttribute("ObjectType");		//借据类型/申请类型（CreditApply）
		String sIndexNo = (String)this.getAttribute("IndexNo");				//档案编号
		
		if(sObjectNo == null) sObjectNo = "";
		if(sObjectType == null) sObjectType = "";
		if(sIndexNo == null) sIndexNo = "";
		
		Bizlet bizlet = null;
		
		//1、清除档案编号
		bizlet = new ClearIndexNo();
		bizlet.setAttribute("IndexNo", sIndexNo);
		bizlet.setAttribute("ObjectType", sObjectType);
		bizlet.setAttribute("ObjectNo", sObjectNo);
		String sFlag = (String) bizlet.run(Sqlca);
		// Any result other than "true" skips the status update and gives no sign of failure to the
		// caller.
		if(sFlag.equals("true")){
			//2.更新归档相关关联表的卸载信息
			String sSql = " update ARCHIVES_RELATIVE set Status = '05',UnLoadDate = '"+StringFunction.getToday()+"' where ObjectNo = '"+sObjectNo.replace("'", "''")+"' and ObjectType = '"+sObjectType.replace("'", "''")+"' ";
			Sqlca.executeSQL(sSql);
			
		}
		return "1";
	}

}
