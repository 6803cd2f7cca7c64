/*
 * Deletes the DOC_RELATIVE rows and then the DOC_ATTACHMENT rows whose DocNo equals the DocNo
 * attribute (empty when absent), using the given Transaction, and returns null.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DelDocRelative  extends Bizlet {

	/**
	 * 删除对应的关联表
	 * 
	 * @param Sqlca 数据库访问对象
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String sDocNo = (String)this.getAttribute("DocNo"); 
		if(sDocNo == null) sDocNo = "";
		
		String sSql = "";
		
		//删除关联关系
		sSql = " delete from DOC_RELATIVE where DocNo = '"+escapeSql(sDocNo)+"' ";
		//执行语句
		Sqlca.executeSQL(sSql);
		
		//删除附件属性
		sSql = " delete from DOC_ATTACHMENT  where DocNo = '"+escapeSql(sDocNo)+"' ";
		//执行语句
		Sqlca.executeSQL(sSql);
		
		return null;
	}
	
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
}
