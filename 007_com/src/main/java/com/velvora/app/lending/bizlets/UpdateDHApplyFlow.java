/*
 * Hands collection-apply flow items that still sit with the System user at phase 0010 over to the
 * input user, and records that user as MEASUREPRODUCER on the matching CALL_INFO rows. The user's
 * ID, name, organisation ID and organisation name are loaded once and then written for every
 * serial number in the "@"-joined list.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

/**
 * 催收维护更新流程知道下一暂停点
 *
 */
@SuppressWarnings("rawtypes")
public class UpdateDHApplyFlow extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sInputUserID=(String)this.getAttribute("InputUserID");
		String sSerialNo=(String)this.getAttribute("SerialNo");
		if(sInputUserID==null) sInputUserID="";
		if(sSerialNo==null) sSerialNo="";
		//取出数据库用户信息
		ASUser CurUser = ASUser.getUser(sInputUserID,Sqlca);
		ASOrg CurOrg = new ASOrg(CurUser.getOrgID(),Sqlca);
		String sOrgID = CurUser.getOrgID();//机构号
		String sUserID = CurUser.getUserID();//用户号
		String sUserName = CurUser.getUserName();//用户名称
		String sOrgName = CurOrg.getOrgName(); //机构名称
		String sSql1 = "";
		String sSql2 = "";
		String sSql3 = "";
		// "A@B" splits into A and B, and an empty SerialNo still yields one empty element, so the
		// loop always runs at least once.
		String[] sTempSerialNo = sSerialNo.split("@");
		for (int i=0;i<sTempSerialNo.length;i++){
			//催收申请同步流程待办箱
			sSql2 = " update FLOW_TASK set OrgID='"+escapeSql(sOrgID)+"',UserID='"+escapeSql(sUserID)+"',UserName='"+escapeSql(sUserName)+"',OrgName='"+escapeSql(sOrgName)+"'"+
		       " where ObjectNo ='"+ escapeSql(sTempSerialNo[i])+"' and ObjectType='DHBackApply' and UserID='System' and PhaseNo='0010'";
			Sqlca.executeSQL(sSql2);
			sSql1 = " update FLOW_OBJECT set OrgID='"+escapeSql(sOrgID)+"',UserID='"+escapeSql(sUserID)+"',UserName='"+escapeSql(sUserName)+"',OrgName='"+escapeSql(sOrgName)+"'"+
		       " where ObjectNo = '"+ escapeSql(sTempSerialNo[i])+"' and ObjectType = 'DHBackApply' and UserID='System' and PhaseNo='0010'";
			Sqlca.executeSQL(sSql1);
			
			//如果一个催收案件催收申请进件，更改通话记录中测量人
			sSql3 = " update CALL_INFO set MEASUREPRODUCER = '" + escapeSql(sInputUserID) +"' where SerialNo = '" + escapeSql(sTempSerialNo[i]) + "'";
			Sqlca.executeSQL(sSql3);
	    }

		return "success";
		}

	/**
	 * Doubles single quotes for use inside SQL literals, and a null passes through unchanged.
	 */
	private static String escapeSql(String s) {
		return s == null ? null : s.replace("'", "''");
	}
	}
