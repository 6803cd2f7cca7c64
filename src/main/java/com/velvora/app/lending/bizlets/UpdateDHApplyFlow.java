/*
 * Hands post-loan check approvals to the signed-in user. For each serial number in the SerialNo
 * attribute, the FLOW_TASK and FLOW_OBJECT rows of type DHBackApply at first phase 0010 that are
 * still held by the System user take the user's ID, name, organization and organization name.
 * FLOW_OBJECT also gets them as current handler, with the current time as CurBeginTime, and the
 * matching CALL_INFO row gets the user as main responsible person.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

/**
*功能：更新贷后检查审批流程
**/
public class UpdateDHApplyFlow extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sInputUserID = (String)this.getAttribute("InputUserID");//取出登入的用户ID
		String sSerialNo = (String)this.getAttribute("SerialNo");
		
		if(sInputUserID == null) sInputUserID = "";
		if(sSerialNo == null) sSerialNo = "";
		
		ASUser user=new ASUser(sInputUserID,Sqlca);
		// The organization comes from the loaded user's OrgID, so the user lookup has to come
		// first.
		ASOrg org=new ASOrg(user.OrgID,Sqlca);
		
		String sOrgID = user.OrgID;//机构编号
		String sUserID =user.UserID.replace("'", "''"); //用户编号
		String sUserName =  user.UserName;//用户名称
		String sOrgName = org.OrgName;//机构名称
		
		//流水号以@分隔
		String sArray[] = sSerialNo.split("@");
		for(int i=0;i<sArray.length;i++) 
		{	   
			sArray[i] = sArray[i].replace("'", "''");
			//更换审批流程,由当前用户自动审批(只能审批原来是自动审批和审批节点为第一节点的)
			Sqlca.executeSQL(" update FLOW_TASK set OrgID='"+sOrgID+"',UserID='"+sUserID+"',UserName='"+sUserName+"',OrgName='"+sOrgName+"'"+
	                			  " where ObjectNo ='"+sArray[i]+"'"+
	                			  " and ObjectType='DHBackApply'"+
	                			  " and UserID='System'"+
	                			  " and PhaseNo='0010'");
			//更新待办任务(只能审批原来是自动审批和审批节点为第一节点的)
			Sqlca.executeSQL(" update FLOW_OBJECT set OrgID='"+sOrgID+"',UserID='"+sUserID+"',UserName='"+sUserName+"',OrgName='"+sOrgName+"',"+
	         			  " CurBeginTime='"+StringFunction.getTodayNow()+"',CurUserID='"+sUserID+"',CurUserName='"+sUserName+"',CurOrgID='"+sOrgID+"',CurOrgName='"+sOrgName+"' "+
	         			  " where ObjectNo = '"+sArray[i]+"'"+
	                			    " and ObjectType = 'DHBackApply'"+
	                			    " and UserID='System'"+
	                			    " and PhaseNo='0010'");
			
		    //更新拜访信息表主填责任人（为当前用户登入）
	        Sqlca.executeSQL(" update CALL_INFO set MEASUREPRODUCER = '"+sInputUserID.replace("'", "''")+"' where SerialNo = '"+sArray[i]+"'");
		}
		
		return "success";
	}
}
