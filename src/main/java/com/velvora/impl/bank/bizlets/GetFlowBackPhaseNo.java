/*
 * Finds the phase a flow task should be sent back to, taken from the task's PhaseOpinion. When
 * that phase is "0020", it finds the user who last finished a 0020 task on the same object. It
 * then asks FlowPAMethod.IsTaskPush whether a push exists for that user in phase 0020 of the
 * task's flow, and if not, returns "0015" instead. A task that is not found yields "".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.app.Financial.FlowPAMethod;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 获取流程退回阶段
 */
public class GetFlowBackPhaseNo extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {

        //定义参数：对象类型、对象编号、流水号
        String sObjectType = (String)this.getAttribute("ObjectType");
        String sObjectNo = (String)this.getAttribute("ObjectNo");
        String sSerialNo = (String)this.getAttribute("SerialNo");
        if(sObjectType == null) sObjectType = "";
        if(sObjectNo == null) sObjectNo = "";
        if(sSerialNo == null) sSerialNo = "";

        String sReturn = null, sSql = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		String sFlowNo = null,sRoleId = null,sUserId = null;
		int iCount = 0;

		//根据对象类型、对象编号、流水号获取流程编号和阶段意见
		sSql = " select FlowNo, PhaseOpinion from Flow_Task where ObjectType = ? and ObjectNo = ? and SerialNo = ?";
		pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1,sObjectType);
		pstmt.setString(2,sObjectNo);
		pstmt.setString(3,sSerialNo);
		rs = pstmt.executeQuery();
		if (rs.next()) {
			sFlowNo = rs.getString("FlowNo");
			sReturn = rs.getString("PhaseOpinion");
		}
		if(sFlowNo == null) sFlowNo = "";
		if(sReturn == null) sReturn = "";
		rs.close();
		pstmt.close();

		//取阶段0020最近完成任务的参与者
		if("0020".equals(sReturn)){
			// Sorting by EndTime descending and reading only the first row picks the most recently
			// finished 0020 task; with no such task, an empty user ID is passed on.
			sSql = " select UserId from Flow_Task where ObjectType = ? and ObjectNo = ? and PhaseNo = ? and EndTime is not null order by EndTime desc";//只查人员
			pstmt = Sqlca.getConnection().prepareStatement(sSql);
			pstmt.setString(1,sObjectType);
			pstmt.setString(2,sObjectNo);
			pstmt.setString(3,"0020");
			rs = pstmt.executeQuery();
			if (rs.next()) {
				sUserId = rs.getString("UserId");
			}
			if(sUserId == null) sUserId = "";
			rs.close();
			pstmt.close();

			sSql = " select Attribute9 as RoleId from Flow_Model where FlowNo = ? and PhaseNo = ?";//只查角色
			pstmt = Sqlca.getConnection().prepareStatement(sSql);
			pstmt.setString(1,sFlowNo);
			pstmt.setString(2,"0020");
			rs = pstmt.executeQuery();
			if (rs.next()) {
				sRoleId = rs.getString("RoleId");
			}
			if(sRoleId == null) sRoleId = "";
			rs.close();
			pstmt.close();

			//判断人员推送是否存在
			boolean IsTaskPush = FlowPAMethod.IsTaskPush(sFlowNo, "0020", sUserId, Sqlca);
			//人员推送不存在则返回0015
			if(!IsTaskPush){
				// For example, a task whose PhaseOpinion is "0020", with no push for its last
				// handler, returns "0015"; any other opinion is returned as read.
				sReturn = "0015";
			}
		}

		return sReturn;
	}
}
