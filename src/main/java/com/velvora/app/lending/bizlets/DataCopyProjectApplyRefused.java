/*
 * Handles refusal of a project credit application. It loads the project_apply row of type
 * CBProjectCreditApply for ObjectNo to get its project number, stamps the current time as EndTime
 * on that application's still-open Flow_Task rows, and moves the matching PROJECT_LIST_INFO row
 * from status '2' to '3'.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

import java.util.Date;

/**
 * 项目授信申请拒绝--关闭任务并更新项目状态
 * 
 *
 */
public class DataCopyProjectApplyRefused extends Bizlet{
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		//获取参数:授信申请流水号
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sTaskNo = (String)this.getAttribute("TaskNo");
		String sUserID = (String)this.getAttribute("UserID");
		
		//获取相关参数
		String sObjectType = "CBProjectCreditApply";		
		
		//获取主表具体的单笔授信申请数据
		String sSql = " select * from project_apply where serialno = '"+escapeSql(sObjectNo)+"' and Apply_Type = '"+sObjectType+"'";
		ScriptObject sCDE = InitMemoryUnit.creditASValuePool(Sqlca,sSql, false);
		// The project number read here selects the PROJECT_LIST_INFO row updated below.
		String projectNo = DataConvert.toString(
				   (String)sCDE.getAttribute("PROJECTNO"));
		
		//关闭任务
		Sqlca.executeSQL("update Flow_Task set EndTime = '"+DateTools.getDateTime(new Date(), "yyyy/MM/dd HH:mm:ss")
				+"' where OBJECTTYPE = '"+sObjectType+"' and ObjectNo = '"+escapeSql(sObjectNo)+"' and EndTime is null");
		//更新项目状态
		Sqlca.executeSQL("UPDATE PROJECT_LIST_INFO pl set pl.STATUS='3' WHERE pl.PROJECTNO='"+escapeSql(projectNo)+"' AND pl.STATUS='2' and pl.ApplySerialno='"+escapeSql(sObjectNo)+"'");
		// "1" means success; database errors leave as exceptions.
		return "1";
	}
	
	/**
	 * Doubles single quotes so values stay inside quoted SQL literals; null is returned as null.
	 */
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
}
