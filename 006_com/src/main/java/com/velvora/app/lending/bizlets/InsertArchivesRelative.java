/*
 * Makes sure the archive-management table ARCHIVES_RELATIVE holds one row for a given object
 * number and object type. It counts existing rows for that pair and inserts a new one only when
 * the count is zero, with a generated serial number behind the given prefix, status '01' and
 * today's date. It reports "1" in both cases.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 新增档案管理对象表
 * 
 * @attribute1	ObjectNo		关联对象ID
 * @attribute2	ObjectType		关联对象类型
 * @attribute3	Prefix			档案流水号前缀
 */
public class InsertArchivesRelative extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo	=	(String)this.getAttribute("ObjectNo");//关联对象ID
		String sObjectType	=	(String)this.getAttribute("ObjectType");//关联对象类型
		String sPrefix		=	(String)this.getAttribute("Prefix");//档案流水号前缀
	
		// Missing attributes become empty strings so the quote escaping and string concatenation
		// below work, and a missing ObjectNo then matches rows stored with an empty ObjectNo.
		if(sObjectNo	==	null) sObjectNo		=	"";
		if(sObjectType	==	null) sObjectType	=	"";
		if(sPrefix		==	null) sPrefix		=	"";
		
		//SQL字符串常量中的单引号转义
		sObjectNo	=	sObjectNo.replace("'", "''");
		sObjectType	=	sObjectType.replace("'", "''");
		sPrefix		=	sPrefix.replace("'", "''");
		
		Object oResult = null;
		String sSerialNoTemp = "";
		int number = 0;
		
		//查询 档案管理对象表是否存在
		ASResultSet rs = Sqlca.getASResultSet(" select count(*) from ARCHIVES_RELATIVE  where ObjectNo = '"+sObjectNo+"' and ObjectType = '"+sObjectType+"' ");
		if(rs.next()) {
			number = rs.getInt(1);
		}
		// Closes the count query's statement before the insert runs on the same transaction.
		rs.getStatement().close();
		
		// A second call with the same ObjectNo and ObjectType finds a count of 1 and adds nothing.
		if(number == 0) {//不存在产生新的记录
			// With Prefix "DA", the stored SerialNo is "DA" followed by the number generated here
			// for ARCHIVES_RELATIVE.SerialNo.
			String sSerialNo = DBFunction.getSerialNo("ARCHIVES_RELATIVE" ,"SerialNo" ,sSerialNoTemp ,Sqlca);
			String sInsertSql = " insert into ARCHIVES_RELATIVE(ObjectNo,ObjectType,SerialNo,Status,InputDate) "
							+" values('"+sObjectNo+"','"+sObjectType+"','"+sPrefix+sSerialNo+"','01','"+StringFunction.getToday()+"') ";
			Sqlca.executeSQL(sInsertSql);
		}
		// The caller gets "1" whether a row was inserted or one already existed.
		oResult = "1";
		return oResult;
	}
	
}
