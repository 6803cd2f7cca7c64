/*
 * Unloads an archive link by running ClearIndexNo with the same index number, object type and
 * object number. Only when that call returns "true" are the object's ARCHIVES_RELATIVE rows set to
 * status '05' with today's unload date.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateArchivesUnload extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		//定义变量
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sObjectType= (String)this.getAttribute("ObjectType");
		String sIndexNo = (String)this.getAttribute("IndexNo");
		if(sObjectNo == null) sObjectNo = "";
		if(sObjectType == null) sObjectType = "";
		if(sIndexNo == null) sIndexNo = "";
		String sSql = null;
		ASResultSet rs = null;
		//取消关联关系
		Bizlet clearIndexNo = new ClearIndexNo();
		clearIndexNo.setAttribute("IndexNo", sIndexNo);
		clearIndexNo.setAttribute("ObjectType", sObjectType);
		clearIndexNo.setAttribute("ObjectNo", sObjectNo);
		// ClearIndexNo receives the same Sqlca, so its changes and the status update below share
		// one transaction.
		String sStatus = (String)clearIndexNo.run(Sqlca);
		//更新档案关联关系表的状态
		if(sStatus.equals("true")){
			sSql = " update ARCHIVES_RELATIVE set Status = '05',UnLoadDate = '"+StringFunction.getToday() +"' where ObjectNo = '"+sObjectNo.replace("'", "''")+"' and ObjectType = '"+sObjectType.replace("'", "''")+"' ";
			Sqlca.executeSQL(sSql);
		}
		// "1" is returned whether or not the relation was cleared.
		return "1";
	}
}
