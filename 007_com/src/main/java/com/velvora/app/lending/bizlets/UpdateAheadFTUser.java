/*
 * Hands the pending phase-0050 review of an ahead application to another user. It loads that user
 * and rewrites the owner fields of the open task. Only when a task row changed does it also
 * rewrite the owner on the flow object.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 人员转审，更新流程队列内的用户信息
 * 
 *
 */
public class UpdateAheadFTUser extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sChangeSerialNo = (String)this.getAttribute("ObjectNo"); //对象编号
		String UserID = (String)this.getAttribute("UserID");    //转发人员ID
		
		//将转审人信息更新到流程中去
		ASUser User = ASUser.getUser(UserID, Sqlca);
		//更新流程内人员信息
		int i=Sqlca.executeSQL(" update Flow_task  set UserID='"+esc(UserID)+"',UserName='"+esc(User.getUserName())+"',OrgID='"+esc(User.getOrgID())+"',OrgName=getOrgName('"+esc(User.getOrgID())+"'), ActualBeginTime = (case when ActualBeginTime is null then to_char(sysdate,'YYYY/MM/DD HH24:MI:SS') else ActualBeginTime end) "
				+" where  objectNo='"+esc(sChangeSerialNo)+"' and objectType='CBAheadApply' and UserID in ('OPS','"+esc(UserID)+"') and PhaseNo = '0050' and EndTime is null");
		
		// i counts the Flow_task rows changed; only open tasks still held by 'OPS' or by the new
		// user match, and ActualBeginTime is set only when empty. With no match, Flow_object is
		// left as it was and "false" is returned.
		if(i==0){
			return "false";
		}else{
			//更新流程内人员信息
			Sqlca.executeSQL(" update Flow_object set  UserID='"+esc(UserID)+"',UserName='"+esc(User.getUserName())+"'"
					+" where  objectNo='"+esc(sChangeSerialNo)+"' and objectType='CBAheadApply'"); 
			return "true";
		}
	}

	/**
	 * Doubles single quotes so a value fits inside an SQL string literal; null passes through as
	 * null.
	 */
	private static String esc(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}
