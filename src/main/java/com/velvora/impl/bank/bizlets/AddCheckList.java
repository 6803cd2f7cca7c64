/*
 * Records one manually added element-check row in CKLST_DATA for an object, using a newly
 * generated DocType and the caller's check number, list id, document name and remark, then returns
 * "Commit".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * BizLet:新增要素检查
 */


public class AddCheckList extends Bizlet{
	/**
	 * Doubles single quotes so each value stays inside its SQL literal; null is returned
	 * unchanged, and string concatenation then writes the text null into that column.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
public Object run(Transaction Sqlca)throws Exception{
		
		String sObjectType = (String)this.getAttribute("ObjectType");//类型
		String sObjectNo = (String)this.getAttribute("ObjectNo");//编号
		String sLISTID = (String)this.getAttribute("LISTID");//清单ID编号
		String sCheckNo = (String)this.getAttribute("CheckNo");//检查编号
        String sDocName =  (String)this.getAttribute("DocName");
		String sUserID = (String)this.getAttribute("UserID");//检查人
		String sRemark=(String)this.getAttribute("Remark");
		String sSql ="";
		String sDocType = "";
		String sTime;
		sTime = StringFunction.getToday()+" "+StringFunction.getNow();
		// DOCTYPE comes from the serial generator for CKLST_DATA, not from the caller.
		sDocType = DBKeyHelp.getSerialNo("CKLST_DATA","DocType",Sqlca);//生成DocType流水号

		
		//插入要素检查信息表
		sSql = "insert into CKLST_DATA(CHECKNO,DOCTYPE,OBJECTTYPE,OBJECTNO,LISTID,CHECKRESULT,CHECKCOMMENT,INPUTUSER,INPUTTIME,UPDATEUSER,UPDATETIME,DOCTYPENAME,FromType,ReMark)  values('"+escapeSql(sCheckNo)+"','"+escapeSql(sDocType)+"','"+escapeSql(sObjectType)+"','"+escapeSql(sObjectNo)+"','"+escapeSql(sLISTID)+"',0,'手工新增','"+escapeSql(sUserID)+"','"+sTime+"','"+escapeSql(sUserID)+"','"+sTime+"','"+escapeSql(sDocName)+"','Hand','"+escapeSql(sRemark)+"')";
				
		// CHECKRESULT starts at 0 and FromType is 'Hand'; the same user and timestamp fill both
		// the input and the update columns.
		Sqlca.executeSQL(sSql);
		return "Commit";
	}

}
