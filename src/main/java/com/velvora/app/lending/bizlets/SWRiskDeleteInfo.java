/*
 * Deletes one risk-warning item and its workflow data by SerialNo. The flow task and flow object
 * rows must match both the number and ObjectType, while the risk_signal and apply_info rows match
 * the serial alone. It returns TRUE once all four deletes have run.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 删除风险预警业务数据及其流程数据
 * 
 *
 */
public class SWRiskDeleteInfo extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = DataConvert.toString((String)getAttribute("ObjectType"));//业务类型
		String sObjectNo = DataConvert.toString((String)getAttribute("SerialNo"));//流水号
		String sRelaObjectNo = DataConvert.toString((String)getAttribute("ObjectNo"));//申请编号
		String sApplyType = DataConvert.toString((String)getAttribute("ApplyType"));//申请类型
		
		String sUserID = DataConvert.toString((String)this.getAttribute("UserID"));//传入参数 用户ID
		ASUser CurUser = new ASUser(sUserID,Sqlca);//当前用户
		
		String sReturn = "FALSE";
		
		// Task rows are removed before their flow object. Flow rows of other object types with the
		// same number are kept.
		Sqlca.executeSQL("delete from FLOW_TASK where ObjectNO='"+escapeSql(sObjectNo)+"' and ObjectType = '"+escapeSql(sObjectType)+"'");//删除流程任务表的数据
		
		Sqlca.executeSQL("delete from FLOW_OBJECT where ObjectNO='"+escapeSql(sObjectNo)+"' and ObjectType = '"+escapeSql(sObjectType)+"'");//删除流程对象表的数据
		
		Sqlca.executeSQL("delete from risk_signal where serialno='"+escapeSql(sObjectNo)+"'");//删除风险预警表的数据
		
		Sqlca.executeSQL("delete from apply_info where serialno='"+escapeSql(sObjectNo)+"'");//删除基本申请信息表的数据
		
		sReturn = "TRUE";
		return sReturn;
	}

	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}

}
