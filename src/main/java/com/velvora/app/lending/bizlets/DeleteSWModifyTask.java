/*
 * Removes the workflow tasks and the flow object record for one object type and number, then
 * commits and returns null.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteSWModifyTask extends Bizlet {
    /**
	 * 删除对象相关的流程任务及流程实例
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sObjectType = "";//对象类型
		String sObjectNo = "";//对象编号
		String sDeleteType = "";//删除类型
		
		//获取组件参数信息
		sObjectType = (String) this.getAttribute("ObjectType");
		sObjectNo = (String) this.getAttribute("ObjectNo");
		sDeleteType = (String) this.getAttribute("DeleteType");
		
		//初始化数据信息
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sDeleteType == null) sDeleteType = "";
		
		String sSql = "";//--存储SQL语句

		//删除流程任务及流程实例
		sSql = "DELETE FROM FLOW_TASK WHERE OBJECTNO='"+sObjectNo+"' AND OBJECTTYPE='"+sObjectType+"'";
		Sqlca.executeSQL(sSql);
			
		sSql = "DELETE FROM FLOW_OBJECT WHERE OBJECTNO='"+sObjectNo+"' AND OBJECTTYPE='"+sObjectType+"'";
		Sqlca.executeSQL(sSql);
		
		// Commit applies to the whole connection, so any earlier uncommitted work on Sqlca is
		// committed along with these deletes.
		Sqlca.conn.commit();
		
		return null;
	}

}
