/*
 * Adds one quality-check row to Check_DATA under a new CHECKNO, linked to the object and to the
 * task given as SerialNo, and returns "Commit"; AddCheckTellList writes the same table with
 * FROMTYPE '1', where this writes '0'.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * BizLet:新增质量检查
 */


public class AddCheckQuaList extends Bizlet{
	/**
	 * Doubles single quotes so each value stays inside its SQL literal; null is returned unchanged
	 * and is then written as the text null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
public Object run(Transaction Sqlca)throws Exception{
		
		String sObjectType = (String)this.getAttribute("ObjectType");//类型
		String sObjectNo = (String)this.getAttribute("ObjectNo");//编号
		String sSerialNo = (String)this.getAttribute("SerialNo");//任务编号
		String sCheckTitle = (String)this.getAttribute("CheckTitle");//检查标题
        String sUserID =  (String)this.getAttribute("UserID");
		String sCheckContent = (String)this.getAttribute("CheckContent");//检查内容
		String sSql ="";
		String sCHECKNO = "";//检查编号
		String sTime;
		sTime = StringFunction.getToday()+" "+StringFunction.getNow();
		// CHECKNO comes from the serial generator for Check_DATA, so the caller never supplies the
		// check number.
		sCHECKNO = DBKeyHelp.getSerialNo("Check_DATA","CHECKNO",Sqlca);//生成检查编号

		
		//插入检查信息表
		sSql = "insert into Check_DATA(CHECKNO,OBJECTTYPE,OBJECTNO,taskno,INPUTUSER,CHECKCONTENT,INPUTTIME,FROMTYPE)  values('"+escapeSql(sCHECKNO)+"','"+escapeSql(sObjectType)+"','"+escapeSql(sObjectNo)+"','"+escapeSql(sSerialNo)+"','"+escapeSql(sUserID)+"','"+escapeSql(sCheckContent)+"','"+sTime+"','0')";
				
		// SerialNo is stored as taskno; INPUTTIME joins today's date and the current time with one
		// space.
		Sqlca.executeSQL(sSql);
		return "Commit";
	}

}
