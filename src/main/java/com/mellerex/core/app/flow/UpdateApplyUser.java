/*
 * When the object still has an open task in a phase starting "01", re-points that task to the user
 * of the object's phase-0010 task, but only if USER_INFO shows that user as active (Status '1').
 * The org is taken from belongOrg. BUSINESS_APPLY then gets the given PhaseNo and status 2900. The
 * method returns "ok" whether or not anything was updated.
 */
package com.mellerex.core.app.flow;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
* Classname:UpdateApplyUser<br>
*/
public class UpdateApplyUser extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception
	{
	    //获取参数

		String sObjectNo = escapeSql((String) this.getAttribute("ObjectNo"));
		String sObjectType = escapeSql((String) this.getAttribute("ObjectType"));
		String sPhaseNo = escapeSql((String) this.getAttribute("PhaseNo"));
		String sSerialNo="";//--流水号
		String sUserID="";//--操作用户ID
		String sOrgID="";//--操作用户所属机构
		double dcount=0;
		String sSql="";//--动态SQL语句

		sSql = "select SerialNo from FLOW_TASK "+
		" where ObjectNo='"+sObjectNo+"' and ObjectType='"+sObjectType+"' and EndTime is null and PhaseNo like '01%' ";
		// A null or empty result means no open "01" task, so nothing is changed.
		sSerialNo = Sqlca.getString(sSql);//申请阶段未结束的流程记录
		if(sSerialNo == null) sSerialNo = "";
		if(!sSerialNo.equals("")){
			//取当前客户经理的UserID
			sSql = " select UserID from FLOW_TASK"+
			" where ObjectNo='"+sObjectNo+"' and ObjectType='"+sObjectType+"' and PhaseNo = '0010' ";
			sUserID = Sqlca.getString(sSql);
			//根据UserID取当前客户经理有效性
			sSql = "select count(*) from USER_INFO where UserID='"+sUserID+"' and Status='1'";
			// The count is zero when the phase-0010 user has no row with Status '1'. In that case
			// both updates are skipped.
			dcount=Sqlca.getDouble(sSql);
			if(dcount>0){
				//根据UserID取当前客户经理的OrgID
				sOrgID=Sqlca.getString("select belongOrg from USER_INFO "+
						" where UserID='"+sUserID+"' ");
				//更新申请任务的申请人信息为查询到的用户信息
				sSql = "update FLOW_TASK set UserID='"+sUserID+"',OrgID='"+sOrgID+"' where SerialNo='"+sSerialNo+"'";
				Sqlca.executeSQL(sSql);
				//更新申请中的申请人信息为查询到相同用户信息 状态为 审批中 2900
				sSql = "update BUSINESS_APPLY set PhaseNo='"+sPhaseNo+"',Status='2900',UPDATED_DATE=sysdate where SerialNo='"+sObjectNo+"'";
				// This runs only after the task update, so the application and its task are
				// updated together.
				Sqlca.executeSQL(sSql);
			}
		}
		return "ok";
	}

	/**
	 * Doubles single quotes for use inside SQL literals, and returns null for null input.
	 */
	private static String escapeSql(String s)
	{
		return s == null ? null : s.replace("'", "''");
	}
		
}
