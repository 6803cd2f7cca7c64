/*
 * A Bizlet that claims one pooled task for a user. It picks the first open Flow_Task still held by
 * OPS in the given phase whose apply belongs to the user's org tree, listing returned work first.
 * It then stamps the task with the user and start time. The result is "task@object@type@phase", or
 * "" when nothing matches or another session claimed the task first.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * @class  获取业务池中满足条件的任务流水号及对象编号
 */
public class GetApplyInPool extends Bizlet{
	/**
	 * @param ObjectType--对象类型
	 * @param UserID---用户Id
	 * @param PhaseNo----阶段编号
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sUserID=(String)this.getAttribute("UserID");
		String sPhaseNo=(String)this.getAttribute("PhaseNo");
		if(sObjectType==null) sObjectType="";
		if(sUserID==null) sUserID="";
		if(sPhaseNo==null) sPhaseNo="";
		ResultSet rs=null;
		ASUser User = ASUser.getUser(sUserID, Sqlca);
		
		String sObjectNo="";
		String sSerialNo ="";
		// Placeholders are bound in order: object type, phase, then the user's org id for the
		// org-tree filter.
		String sSql = 	"Select Ba.SerialNo as ObjectNo,FT.SerialNo as SerialNo," +
						"(select case when ft2.phaseaction like '%退回%' then ft2.phaseaction else '' end from flow_task ft2 " +
						"    where ft2.serialno = ft.relativeserialno) as UpAction" +
						" from Business_Apply Ba,Flow_Task FT,IND_INFO II " +
						" Where FT.ObjectNO = Ba.SerialNO And FT.ObjectType = ? and II.CustomerID = Ba.CustomerID"+
						" And FT.EndTime is null And FT.UserID='OPS' and FT.PhaseNo = ? and ActualBeginTime is null " +
						"and Ba.BusinessType like '1000100%' and accounttype is not null ";
		// Phase 0040 additionally requires PrejudicAtionState '1000'.
		if(sPhaseNo.equals("0040")){
			sSql += " And Ba.PrejudicAtionState = '1000'";
		}
		// CONNECT BY walks down from the user's org, so applies assigned to any descendant
		// department qualify.
		sSql +=	" And Exists(Select 1 From Org_Info Oi Where Oi.Orgid = Ba.Appointed_Dept " +
				"Connect By Prior Oi.Orgid = Oi.Relativeorgid Start With Oi.Orgid In(?))";
		//优先处理退回任务
		sSql += " order by UpAction, FT.beginTime,serialno";
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sObjectType);
		pstmt.setString(2, sPhaseNo);
		pstmt.setString(3, User.getOrgID());
		rs = pstmt.executeQuery();
		if (rs.next())
		{
			sObjectNo=DataConvert.toString(rs.getString("ObjectNo"));
			sSerialNo=DataConvert.toString(rs.getString("SerialNo"));
		}
		// Closing through the result set releases the statement as well.
		rs.getStatement().close();
		if("".equals(sSerialNo)) 
			return "";
		
		//更新实际接收时间，及对应得用户信息
		pstmt = Sqlca.getConnection().prepareStatement("update FLOW_TASK set ActualBeginTime = ?"+
				",UserID=?,UserName=?,OrgID=?"
				+",OrgName=getOrgName(?) "
				+ " where SerialNo=? and UserID='OPS' and ActualBeginTime is null");
		pstmt.setString(1, StringFunction.getTodayNow());
		pstmt.setString(2, User.getUserID());
		pstmt.setString(3, User.getUserName());
		pstmt.setString(4, User.getOrgID());
		pstmt.setString(5, User.getOrgID());
		pstmt.setString(6, sSerialNo);
		// The update repeats the OPS and ActualBeginTime conditions, so if another session claimed
		// the task after the select, 0 rows change and "" is returned.
		int iClaimed = pstmt.executeUpdate();
		pstmt.close();
		if(iClaimed == 0)
			return "";
		return sSerialNo+"@"+sObjectNo+"@"+sObjectType+"@"+sPhaseNo;
	}

}
