/*
 * Adds a phase 0085 task linked to an existing task. The task named by SerialNo supplies the flow
 * number, flow name, phase type and apply type. The database function getPhaseName supplies the
 * 0085 phase name. A new Flow_Task row is then inserted for phase 0085, assigned to
 * FlowConstant.User_OPS, with RelativeSerialNo pointing back to the source task. Missing values
 * fall back to empty strings. The transaction is committed on success, or rolled back when any
 * step throws.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.FlowConstant;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class InitializeQualityPhase extends Bizlet 
{

	@Override
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sObjectType = (String) this.getAttribute("ObjectType");//对象类型
		String sObjectNo = (String) this.getAttribute("ObjectNo");//对象编号
		// Here SerialNo identifies a Flow_Task row, not the business object.
		String sSerialNo = (String) this.getAttribute("SerialNo");//流水号
		//将空值转化为空字符串
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sSerialNo == null) sSerialNo = "";
		
		//定义变量
		String sReturn = "";//返回值
		String sSql = null;//SQL
		PreparedStatement pstmt = null;//声明
		ResultSet rs = null;//结果集
		
		String sFlowNo = null;//流程编号
		String sFlowName = null;//流程名称
		String sPhaseType = null;//阶段类型
		String sApplyType = null;//申请类型
		String sDHQYZJPhaseName = null;//0085阶段名称
		
		String sTaskNo = null;//任务流水号（SerialNo）

		try
		{
			//查询当前任务记录的流程编号、流程名称、阶段类型、申请类型及0085阶段名称
			sSql = 	" select FlowNo, FlowName, PhaseType, ApplyType, getPhaseName(FlowNo, '0085') as DHQYZJPhaseName " + 
					" from Flow_Task where SerialNo = ?";
			//获得预编译对象
			pstmt = Sqlca.getConnection().prepareStatement(sSql);
			pstmt.setString(1, sSerialNo);//当前任务记录的流水号
			rs = pstmt.executeQuery();//获得结果集
			//如果有记录
			if(rs.next())
			{
				// If no task row matches, every field falls back to an empty string, and the
				// insert still runs with phase 0085 and the default user.
				sFlowNo = rs.getString("FlowNo");
				sFlowName = rs.getString("FlowName");
				sPhaseType = rs.getString("PhaseType");
				sApplyType = rs.getString("ApplyType");
				sDHQYZJPhaseName = rs.getString("DHQYZJPhaseName");
			}
			//赋初始值
			if(sFlowNo == null) sFlowNo = "";
			if(sFlowName == null) sFlowName = "";
			if(sPhaseType == null) sPhaseType = "";
			if(sApplyType == null) sApplyType = "";
			if(sDHQYZJPhaseName == null) sDHQYZJPhaseName = "";
			
			//关闭资源
			rs.close();
			pstmt.close();
			//获取流水号
			sTaskNo = DBKeyHelp.getSerialNo("Flow_Task", "SerialNo", Sqlca);
			
			//插入0085阶段的Flow_task记录
			sSql = 	" insert into Flow_Task(" +
							" SerialNo, RelativeSerialNo, ObjectType, ObjectNo, FlowNo, FlowName, " +
							" PhaseNo, PhaseName, PhaseType, ApplyType, " +
							" BeginTime, EndTime, PhaseAction, UserId, UserName, " +
							" OrgId, OrgName, PhaseChoice, PhaseOpinion, PhaseOpinion1," +
							" PhaseOpinion2, PhaseOpinion3 " +
					") values(?, ?, ?, ?, ?, ?," +
							"?, ?, ?, ?, ?, ?," +
							"?, ?, ?, ?, ?, ?," +
							"?, ?, ?, ?" +
					")";
			//预编译
			pstmt = Sqlca.getConnection().prepareStatement(sSql);
			pstmt.setString(1, sTaskNo);// 流水号
			pstmt.setString(2, sSerialNo);//关联流水号
			pstmt.setString(3, sObjectType);// 对象类型
			pstmt.setString(4, sObjectNo);//对象编号
			pstmt.setString(5, sFlowNo);// 流程编号
			pstmt.setString(6, sFlowName);// 流程名称
			pstmt.setString(7, "0085");// 阶段编号
			pstmt.setString(8, sDHQYZJPhaseName);// 阶段名称
			// PhaseType and ApplyType are copied from the source task, not looked up for phase
			// 0085 in Flow_Model.
			pstmt.setString(9, sPhaseType);// 阶段类型
			pstmt.setString(10, sApplyType);// 申请类型
			// EndTime is left null below, so queries that filter on EndTime is not null, like the
			// one in InitializePACBAssistPhase, skip this task.
			pstmt.setString(11, StringFunction.getTodayNow());// 开始时间
			pstmt.setString(12, null);//结束时间
			pstmt.setString(13, null);// 阶段动作
			// Always the default user: there is no push check, and user name, organization and
			// opinion columns are null.
			pstmt.setString(14, FlowConstant.User_OPS);// 用户编号 
			pstmt.setString(15, null);// 用户名称
			pstmt.setString(16, null);// 机构编号
			pstmt.setString(17, null);// 机构名称
			pstmt.setString(18, null);// 阶段选项
			pstmt.setString(19, null);// 审批意见
			pstmt.setString(20, null);// 审批意见1
			pstmt.setString(21, null);// 审批意见2
			pstmt.setString(22, null);// 审批意见3

			// sReturn turns "true" only after this succeeds, and the finally block then commits.
			pstmt.executeUpdate();//保存
			pstmt.close();
			
			//设置返回值
			sReturn = "true";
		}
		catch(Exception ex)
		{
			//设置异常返回值
			sReturn = "false";

			ex.printStackTrace();
			// 将异常继续抛出
			throw ex;
		}
		finally
		{
			// 提交或回滚事务
			if ("true".equals(sReturn))
			{
				// Commit and rollback happen inside this method; on rollback the original
				// exception still propagates.
				Sqlca.commit();
			}
			else
			{
				Sqlca.rollback();
			}

			if(rs==null) rs = null;
			if(pstmt==null) pstmt = null;
		}

		// Returns "true"; every failure path leaves by the exception.
		return sReturn;
	}

}
