/*
 * Adds one phone-check row to Check_DATA, like AddCheckQuaList but also storing CheckTitle and
 * marking FROMTYPE '1', then returns "Commit".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * BizLet:新增电话检查
 */


public class AddCheckTellList extends Bizlet{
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
		// The check number is generated from the serial generator for Check_DATA, so the caller
		// never supplies it.
		sCHECKNO = DBKeyHelp.getSerialNo("Check_DATA","CHECKNO",Sqlca);//生成检查编号

		
		//插入检查信息表
		sSql = "insert into Check_DATA(CHECKNO,OBJECTTYPE,OBJECTNO,taskno,CheckTitle,INPUTUSER,CHECKCONTENT,INPUTTIME,FROMTYPE)  values('"+escapeSql(sCHECKNO)+"','"+escapeSql(sObjectType)+"','"+escapeSql(sObjectNo)+"','"+escapeSql(sSerialNo)+"','"+escapeSql(sCheckTitle)+"','"+escapeSql(sUserID)+"','"+escapeSql(sCheckContent)+"','"+sTime+"','1')";
				
		// The SerialNo attribute fills taskno, and INPUTTIME is today's date and the current time
		// joined by a space.
		Sqlca.executeSQL(sSql);
		return "Commit";
	}

}
