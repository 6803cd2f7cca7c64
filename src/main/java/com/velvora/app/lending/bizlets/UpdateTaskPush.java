/*
 * Creates or refreshes a pending-task row in Task_Push for one flow, phase and user. It reads the
 * flow name and the phase name (through the getPhaseName database function) from Flow_Catalog. It
 * then reads the user's name and BelongOrg from User_Info and looks for a Task_Push row with the
 * same FlowNo, PhaseNo and UserId. With no such row it inserts one under a new serial number;
 * otherwise it changes only Status. It commits on success and, on any exception, rolls back and
 * rethrows.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 更新待办任务信息
 * @param FlowNo：流程编号；PhaseNo：阶段编号；UserId：待办用户ID；Status：状态
 */
public class UpdateTaskPush extends Bizlet {
	
	public Object run(Transaction Sqlca) throws Exception {
		//获得组件参数 ：流程编号、阶段编号、待办用户ID、状态
		String sFlowNo = (String) this.getAttribute("FlowNo");
		String sPhaseNo = (String) this.getAttribute("PhaseNo");
		String sUserId = (String) this.getAttribute("UserId");
		String sStatus = (String) this.getAttribute("Status");//状态
		//将空值转化为默认值
		if(sFlowNo == null) sFlowNo = "PA0100";
		if(sPhaseNo == null) sPhaseNo = "";
		if(sUserId == null) sUserId = "";
		if(sStatus == null) sStatus = "";
		
		//定义变量
		String sReturn = "";
		String sSql = null ;//--数据库操作SQL
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sFlowName = null, sPhaseName = null;//--流程名、阶段名
		String sTaskPushSerialNo = null;//--待办任务主键
		String sUserName = null;//--待办用户名称
		String sBelongOrg = null;//--用户所属机构
		
		try {
			//1、根据流程编号、阶段编号从流程目录表、阶段表获取流程名、阶段名
			sSql = " select FlowNo, FlowName, getPhaseName(FlowNo, ?) as PhaseName from Flow_Catalog where FlowNo = ?";
			pstmt = Sqlca.getConnection().prepareStatement(sSql);
			pstmt.setString(1, sPhaseNo);
			pstmt.setString(2, sFlowNo);
			rs = pstmt.executeQuery();
			// When no catalog or user row is found, the names stay null and become "", so the
			// insert still runs with empty names.
			if (rs.next()) {
				sFlowName = rs.getString("FlowName");
				sPhaseName = rs.getString("PhaseName");
			}
			if(sFlowName == null) sFlowName = "";
			if(sPhaseName == null) sPhaseName = "";
			//关闭结果集、SQL语句
			rs.close();
			pstmt.close();
			//2、根据用户ID从用户信息表获取用户名称
			sSql = " select UserName, BelongOrg from User_Info where UserId = ?";
			pstmt = Sqlca.getConnection().prepareStatement(sSql);
			pstmt.setString(1, sUserId);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				sUserName = rs.getString("UserName");
				sBelongOrg = rs.getString("BelongOrg");
			}
			if(sUserName == null) sUserName = "";
			if(sBelongOrg == null) sBelongOrg = "";
			//关闭结果集、SQL语句
			rs.close();
			pstmt.close();
			//3、根据流程编号、阶段编号、用户ID从待办任务表中判断是否已经存在待办任务
			sSql = " select SerialNo from Task_Push where FlowNo = ? and PhaseNo = ? and UserId = ?";
			pstmt = Sqlca.getConnection().prepareStatement(sSql);
			pstmt.setString(1, sFlowNo);
			pstmt.setString(2, sPhaseNo);
			pstmt.setString(3, sUserId);
			rs = pstmt.executeQuery();
			// Only the first matching SerialNo is taken, so with duplicate rows just that one gets
			// the status update.
			if(rs.next()){
				sTaskPushSerialNo = rs.getString("SerialNo");
			}
			if(sTaskPushSerialNo == null) sTaskPushSerialNo = "";
			//关闭结果集、SQL语句
			rs.close();
			pstmt.close();
			//3.1、如果待办任务主键为空，则表示不存在待办任务，需要新增
			if("".equals(sTaskPushSerialNo)){
				//3.1.1生成新的待办任务主键，并根据参数值设定待办任务的属性
				sTaskPushSerialNo = DBKeyHelp.getSerialNo("Task_Push", "SerialNo", Sqlca);
				sSql = 	" insert into Task_Push" +
						"(SerialNo, FlowNo, FlowName, PhaseNo, PhaseName, UserId, UserName, Status, Remark, InputUserId, InputOrgId, InputDate)" +
						" values" +
						"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				pstmt = Sqlca.getConnection().prepareStatement(sSql);
				pstmt.setString(1, sTaskPushSerialNo);
				pstmt.setString(2, sFlowNo);
				pstmt.setString(3, sFlowName);
				pstmt.setString(4, sPhaseNo);
				pstmt.setString(5, sPhaseName);
				pstmt.setString(6, sUserId);
				pstmt.setString(7, sUserName);
				pstmt.setString(8, sStatus);
				pstmt.setString(9, "");
				// InputUserId is the task's own user, InputOrgId is that user's BelongOrg, and
				// Remark is always "".
				pstmt.setString(10, sUserId);
				pstmt.setString(11, sBelongOrg);
				pstmt.setString(12, StringFunction.getToday());
				pstmt.executeUpdate();
				pstmt.close();
			}else{//3.2、如果已经存在待办任务，则修改相应的状态
				sSql = " update Task_Push set Status = ? where SerialNo = ?";
				pstmt = Sqlca.getConnection().prepareStatement(sSql);
				pstmt.setString(1, sStatus);
				pstmt.setString(2, sTaskPushSerialNo);
				pstmt.executeUpdate();
				pstmt.close();
			}
			sReturn = "true";
		}catch (Exception e) {
			sReturn = "false";
			e.printStackTrace();
			throw (e);
		}finally{
			if("true".equals(sReturn)){
				Sqlca.commit();
			}else{
				Sqlca.rollback();
			}
			if(rs == null){rs = null;}
			if(pstmt == null){pstmt = null;}
		}
		return sReturn;
	}
	
}
