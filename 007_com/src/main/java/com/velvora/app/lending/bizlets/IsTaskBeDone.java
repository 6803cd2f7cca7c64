/*
 * Claims an unfinished flow task for a user when the task is held by the shared "OPS" user or by
 * that user already. In that case, the OPS-held task row is reassigned to the user's ID, name and
 * organisation and stamped with a start time, and the matching flow object gets the same owner.
 * The result is "yes" when the task could be claimed and "no" when another user holds it.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class IsTaskBeDone extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//将传入的参数项对应的业务字段值提取出来
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sBar_Code_NO = (String)this.getAttribute("Bar_Code_NO");
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sUserID = (String)this.getAttribute("UserID");
		
		//定义变量
		String sReturnValue="yes";
		
		//将空值转化为空字符串
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sBar_Code_NO == null) sBar_Code_NO = "";
		if(sUserID == null) sUserID = "";
		
		// This user record supplies the ID, name and organisation written by both updates, and its
		// org ID is used to look up the organisation name.
		ASUser User = ASUser.getUser(sUserID, Sqlca);
		
		//拼入SQL的参数做单引号转义，防止SQL注入
		String sSqlSerialNo = sSerialNo == null ? null : sSerialNo.replace("'", "''");
		String sSqlUserID = sUserID.replace("'", "''");
		
		ASResultSet rs=null;
		//查询派单到哪个岗
		String sOrgName = Sqlca.getString("select orgname from org_info where orgid = '"+User.getOrgID()+"'");
		//查询派单到哪一环
		Sqlca.getString("select phaseno from flow_task where serialno = '"+sSqlSerialNo+"' and ( endtime is null or endtime = '')");
		// A task counts as claimable only while its endtime is null or empty and its owner is OPS
		// or the caller.
		rs = Sqlca.getASResultSet("select * from flow_task where serialno = '"+sSqlSerialNo+"' and (userid ='OPS' or userid ='"+sSqlUserID+"') and ( endtime is null or endtime = '')");
		if(rs.next()){
			// Only the row still held by OPS is rewritten, so calling again after a claim leaves
			// the task row as it is, updates the flow object again and still returns "yes".
			Sqlca.executeSQL("update Flow_task set UserID='"+sSqlUserID+"',UserName = '"+User.getUserName()+"',OrgID='"+User.getOrgID()+"',OrgName='"+sOrgName+"',ActualBeginTime = '"+StringFunction.getTodayNow()+"' WHERE serialno='"+sSqlSerialNo+"' and userid ='OPS'");
			
			Sqlca.executeSQL("update Flow_object set UserID='"+sSqlUserID+"',UserName = '"+User.getUserName()+"',OrgID='"+User.getOrgID()+"',OrgName='"+sOrgName+"' WHERE ObjectNo='"+sObjectNo.replace("'", "''")+"' and ObjectType = '"+sObjectType.replace("'", "''")+"'");
		}else{
			//已派单
			sReturnValue="no";
		}			
		rs.getStatement().close();
		return sReturnValue;
	}
}
