/*
 * Undoes a file-index assignment by marking the FILE_INDEX row unused and clearing KeepingIndex on
 * the owning record. Both updates run in one transaction, and the method returns true after commit
 * or false after rollback.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class ClearIndexNo extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sIndexNo = (String) this.getAttribute("IndexNo");
		// Missing attributes become empty strings, so the replace calls below cannot throw.
		if(sIndexNo == null) sIndexNo = "";
		String sObjectType = (String) this.getAttribute("ObjectType");
		if(sObjectType == null) sObjectType = "";
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		if(sObjectNo == null) sObjectNo = "";
		
		String sSql = "";
		String sOrgID = "";
		ASResultSet rs = null;
		
		String sReturn = "";
		
		boolean bOld = true;
		try
		{
			// 设置非自动提交
			bOld = Sqlca.getConnection().getAutoCommit();
			Sqlca.getConnection().setAutoCommit(false);
			
			// 1、更新索引信息表，已被使用状态设置为未使用，即取消“更新索引信息表”的处理
			sSql = " update FILE_INDEX set isUsed = '0' where IndexNo = '"+sIndexNo.replace("'", "''")+"' ";
			Sqlca.executeSQL(sSql);
			
			// 2、将文件所属信息表表中的索引信息字段清空（容器：GUARANTY_INFO.KeepingIndex，非容器：ARCHIVES_RELATIVE.KeepingIndex）
			if(sObjectType.equals("GUARANTY_ARCHIVES"))//押品档案入库
				sSql = " update GUARANTY_INFO set KeepingIndex = null where GuarantyID = '"+sObjectNo.replace("'", "''")+"' ";
			else//合同、授信档案入库
				sSql = " update ARCHIVES_RELATIVE set KeepingIndex = null where  ObjectType = '"+sObjectType.replace("'", "''")+"' and ObjectNo = '"+sObjectNo.replace("'", "''")+"' ";
			
			Sqlca.executeSQL(sSql);
			
			// 提交事务
			Sqlca.commit();
			// 恢复提交状态
			Sqlca.getConnection().setAutoCommit(bOld);
			sReturn = "true";
		}catch(Exception ex){
			// 回滚事务
			Sqlca.rollback();
			// 恢复提交状态
			Sqlca.getConnection().setAutoCommit(bOld);
			sReturn = "false";
			ex.printStackTrace();
		}
		
		return sReturn;
	}

}
