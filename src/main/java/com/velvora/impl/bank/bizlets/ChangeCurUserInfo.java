/*
 * Moves a workflow object to a new handler by updating three tables. flow_object gets the current
 * user and org by object type and number, and the flow_task row gets the user and org by serial
 * number. concentration_check gets checkuserid on the row whose putoutno equals ObjectNo. Returns
 * "S" when all three updates run and "F" when any step throws.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 修改流程中当前环节用户
 */
public class ChangeCurUserInfo extends Bizlet {

	/**
	 * No checked exception escapes this method; every failure is caught and reported as "F".
	 */
	public Object run(Transaction Sqlca){
		
		try{
			//获取参数值
			String sObjectType = DataConvert.toString((String)this.getAttribute("ObjectType"));
			String sObjectNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));
			String sUserID = DataConvert.toString((String)this.getAttribute("UserID"));
			String sUserName = DataConvert.toString((String)this.getAttribute("UserName"));
			String sOrgID = DataConvert.toString((String)this.getAttribute("OrgID"));
			String sOrgName = DataConvert.toString((String)this.getAttribute("OrgName"));
			String sSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
			
			//流程对象当前经办用户
			Sqlca.executeSQL("update flow_object set curUserID = '"+sUserID.replace("'", "''")+"' , curOrgID = '"+sOrgID.replace("'", "''")+"' where objecttype='"+sObjectType.replace("'", "''")+"' and objectNo = '"+sObjectNo.replace("'", "''")+"'");
			
			//流程任务的用户信息
			Sqlca.executeSQL("update flow_task set userid='"+sUserID.replace("'", "''")+"' , username = '"+sUserName.replace("'", "''")+"' , orgid = '"+sOrgID.replace("'", "''")+"' , orgname = '"+sOrgName.replace("'", "''")+"' where serialno='"+sSerialNo.replace("'", "''")+"'");
			
			//同步调整 集中度审批信息 表
			Sqlca.executeSQL("update concentration_check set checkuserid='"+sUserID.replace("'", "''")+"' where putoutno='"+sObjectNo.replace("'", "''")+"'");
			
			// Reached only after the three updates have run in order.
			return "S";
		}catch(Exception e){
			// The exception is discarded, so callers see only "F" with no cause.
			return "F";
		}
		
	}

}
