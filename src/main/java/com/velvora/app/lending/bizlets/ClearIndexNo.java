/*
 * Detaches an archive index from its object in one transaction. The FILE_INDEX row is marked
 * unused and the KeepingIndex reference is cleared on the collateral or customer archive table. It
 * returns "true" after commit and "false" after rollback, restoring the original auto-commit
 * setting in both cases.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 分类提交不回填档案索引号,删除档案索引并更新文件索引
 *
 *
 */
public class ClearIndexNo extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sIndexNo = (String)this.getAttribute("IndexNo");
		if(sIndexNo==null) sIndexNo = "";
		String sObjectType = (String)this.getAttribute("ObjectType");
		if(sObjectType==null) sObjectType = "";
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		if(sObjectNo==null) sObjectNo = "";
		
		String sReturn = "";
		boolean flag = true;
		try{
			// Auto-commit is turned off so both updates commit or roll back together. Commit and
			// rollback act on the whole connection, so other pending work on Sqlca goes with them.
			flag = Sqlca.conn.getAutoCommit();//取得Sqlca当事务的自动提交标记
			Sqlca.conn.setAutoCommit(false);
			//更新档案管理表
			executeUpdate(Sqlca, " update FILE_INDEX set isUsed = '0' where IndexNo = ? ", sIndexNo);
			//删除客户档案或押品档案
			if(sObjectType.equals("GUARANTY_ARCHIVES"))
			{
			// GUARANTY_ARCHIVES objects are keyed by GuarantyID; every other type is matched by
			// type and number in ARCHIVES_RELATIVE.
			executeUpdate(Sqlca, " update GUARANTY_INFO set KeepingIndex = null where GuarantyID = ? ", sObjectNo);//更新押品档案库的档案索引
			}
			else
			{
				executeUpdate(Sqlca, " update ARCHIVES_RELATIVE set KeepingIndex = null where  ObjectType = ? and ObjectNo = ? ", sObjectType, sObjectNo);//更新客户档案库的档案索引
			}
			Sqlca.conn.commit();
			Sqlca.conn.setAutoCommit(flag);
			sReturn =  "true";
		}catch(Exception e1){
			Sqlca.conn.rollback();
			Sqlca.conn.setAutoCommit(flag);
			sReturn =  "false";
			e1.printStackTrace();
		}

		return sReturn;
	}

	/**
	 * Binds each parameter as a string in order, runs the update and closes the statement even on
	 * failure.
	 */
	private static void executeUpdate(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
