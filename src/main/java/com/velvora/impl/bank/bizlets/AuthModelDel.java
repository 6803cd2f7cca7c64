/*
 * Deletes the AUTH_USER rows and then the AUTH_MODEL rows for the given AuthNo, returning "1"
 * however many rows matched; the AUTH_CATALOG row is left in place.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 删除审批模型
 * 参数:
 * 1、AuthNo, CATALOG.CODE
 * return:"1"
 * */
public class AuthModelDel extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获得组件参数：CATALOG.CODE
		String sAuthNo = (String)this.getAttribute("AuthNo");
		
		//将空值转化为空字符串
		if(sAuthNo == null) sAuthNo = "";
		
		//转义单引号
		sAuthNo = sAuthNo.replace("'", "''");
		
		//定义变量：sSql：拼sql语句
		String sSql = "";
		
		sSql = " delete from AUTH_USER where AuthNo = '"+sAuthNo+"'";
		Sqlca.executeSQL(sSql);
		
		sSql = " delete from AUTH_MODEL where AuthNo = '"+sAuthNo+"'";
		Sqlca.executeSQL(sSql);
		
		return "1";
	}

}
