/*
 * Starts a review flow for one account_receivable record. It resets the record's CheckStatus,
 * Status and Channel to '0'. It then writes a FLOW_OBJECT row and an opening FLOW_TASK row in
 * phase 0010 of LGFlow, both filled from the current user's data and stamped with the business
 * date and current time. Auto-commit is switched off first so that a failure in any of the three
 * writes can be rolled back together. It returns "Success" when no exception occurs.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 新增流程
 * 
 */
public class InsertFlowTask extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取参数：流水号
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sUserID = (String)this.getAttribute("UserID");
		String sObjectType = (String)this.getAttribute("ObjectType");
		if (sSerialNo == null) sSerialNo = "";
		if (sUserID == null) sUserID = "";
		if (sObjectType == null) sObjectType = "";


		Sqlca.conn.setAutoCommit(false);// 关闭事务自动提交 
		// The user record loaded from UserID supplies the OrgID, BelongOrgName, UserID and
		// UserName written into both flow rows.
		ASUser CurUser = new ASUser(sUserID,Sqlca);//把当前用户的信息放入对象
		String sToday = SystemConfig.getBusinessDate(Sqlca.conn);

		String ssql = "";
		// The task serial is fetched before the try block, so a failure here skips the rollback
		// path and propagates directly.
		String sTaskSerialNo = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);
		String sSerialNo2 = "";
		try {
			//更新应收记录状态
			ssql = "UPDATE account_receivable SET CheckStatus='0',Status='0',Channel='0' WHERE SerialNo = '"+sSerialNo+"'";
			Sqlca.executeSQL(ssql);
			
		    ssql=" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "+
		    	" PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName)  "+
		    	" values ('"+sObjectType+"','"+sSerialNo+"','0100','CBLGApply','LGFlow', "+
		    	" '诉讼费审核流程','0010','新增诉讼费','"+CurUser.OrgID+"','"+CurUser.BelongOrgName+"','"+CurUser.UserID+"', "+
		    	" '"+CurUser.UserName+"','"+sToday+"',"+
		    	" '"+sToday+" "+ StringFunction.getNow() +"','"+CurUser.UserID+"','"+CurUser.UserName+"','"+CurUser.OrgID+"','"+CurUser.BelongOrgName+"') ";
		    // CurBeginTime is the business date, a space, then StringFunction.getNow(); the task's
		    // begin times are built the same way.
		    Sqlca.executeSQL(ssql);
		    
		    ssql=" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
		    	" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,ActualBeginTime)  "+
		    	" values ('"+sTaskSerialNo+"','"+sObjectType+"','"+sSerialNo+"','0100','CBLGApply', "+
		    	" 'LGFlow','诉讼费审核流程','0010','新增诉讼费','"+CurUser.OrgID+"','"+CurUser.UserID+"', "+
		    	" '"+CurUser.UserName+"','"+CurUser.BelongOrgName+"','"+sToday+" "+StringFunction.getNow()+"' ,'"+sToday+" "+StringFunction.getNow()+"')";
		    
		    Sqlca.executeSQL(ssql);
			
		    
		} catch (Exception e) {
			e.printStackTrace();
			// Rolling back undoes the status update and any flow row already written, because
			// auto-commit was turned off above; a new Exception with no message is then thrown.
			Sqlca.conn.rollback();
			throw new Exception();
		}
		
		return "Success";
	}

}
