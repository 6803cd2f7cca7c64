/*
 * Adds a task for phase 0050 to a flow that is already running. It reads the flow number and name
 * from Flow_Object for the object, and the phase type and name from Flow_Model. It then takes the
 * user of the earliest-started finished 0050 task tied to SerialNo. If FlowPAMethod.IsTaskPush
 * returns false for that user, FlowConstant.User_OPS is used instead. That user's name and
 * organization come from User_Info joined to Org_Info, and a new Flow_Task row is inserted. Each
 * lookup falls back to empty strings when no row matches, so the insert still runs. The
 * transaction is committed on success, or rolled back before the exception propagates.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.FlowConstant;
import com.velvora.app.Financial.FlowPAMethod;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class InitializePACBAssistPhase extends Bizlet 
{

	@Override
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sObjectType = (String) this.getAttribute("ObjectType");//对象类型
		String sObjectNo = (String) this.getAttribute("ObjectNo");//对象编号
		// Used twice: to find earlier 0050 tasks by RelativeSerialNo and as the RelativeSerialNo
		// of the new task.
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
		String sPhaseName = null;//阶段名称
		
		String sTaskNo = null;//任务流水号
		String sAssistUserId = null;//协审人员
		String sUserName = null;//协审人员名称
		String sOrgId = null;//协审人员机构ID
		String sOrgName = null;//协审人员机构名称
		
		try
		{
			//查询业务流程编号和业务流程名称
			sSql = 	" select FlowNo, FlowName from Flow_Object " + 
					" where ObjectType = ? " +
					" and ObjectNo = ?";
					
			//获得预编译对象
			pstmt = Sqlca.getConnection().prepareStatement(sSql);
			pstmt.setString(1, sObjectType);
			pstmt.setString(2, sObjectNo);
			rs = pstmt.executeQuery();//获得结果集
			//如果有记录
			if(rs.next())
			{
				// Only the first matching row is read; with no ORDER BY, which row that is among
				// several is not defined by SQL.
				sFlowNo = rs.getString("FlowNo");
				sFlowName = rs.getString("FlowName");
			}
			//赋初始值
			if(sFlowNo == null) sFlowNo = "";
			if(sFlowName == null) sFlowName = "";
			
			//关闭资源
			rs.close();
			pstmt.close();
			
			//查询0050阶段的阶段类型和阶段名称
			sSql = 	" select PhaseType, PhaseName from Flow_Model " + 
					" where FlowNo = ? "+
					" and PhaseNo = ?";
			//获得预编译对象
			pstmt = Sqlca.getConnection().prepareStatement(sSql);
			// If no Flow_Object row matched, this runs with an empty FlowNo and the phase fields
			// stay empty.
			pstmt.setString(1, sFlowNo);
			pstmt.setString(2, "0050");//阶段编号
			rs = pstmt.executeQuery();//获得结果集
			//如果有记录
			if(rs.next())
			{
				sPhaseType = rs.getString("PhaseType");//阶段类型
				sPhaseName = rs.getString("PhaseName");//阶段名称
			}
			//赋初始值
			if(sPhaseType == null) sPhaseType = "";
			if(sPhaseName == null) sPhaseName = "";
			
			//关闭资源
			rs.close();
			pstmt.close();	
			
			//取出0050阶段已结束任务的处理人
			sSql = 	" select UserId from Flow_Task " + 
					" where ObjectType = ? " +
					" and ObjectNo = ? " +
					" and RelativeSerialNo = ? " +
					" and PhaseNo = ? " +
					" and EndTime is not null " +
					" order by BeginTime";//按照开始时间排序
			//获得预编译对象
			pstmt = Sqlca.getConnection().prepareStatement(sSql);
			pstmt.setString(1, sObjectType);
			pstmt.setString(2, sObjectNo);
			pstmt.setString(3, sSerialNo);
			pstmt.setString(4, "0050");//阶段编号
			rs = pstmt.executeQuery();//获得结果集
			
			//如果有记录
			if(rs.next())
			{
				// Because of ORDER BY BeginTime, the earliest-started finished task supplies the
				// user and later ones are ignored.
				sAssistUserId = rs.getString("UserId");//经办人员的用户ID
			}
			//赋初始值
			if(sAssistUserId == null) sAssistUserId = "";
			if ("".equals(sAssistUserId)) 
			{
				sAssistUserId = "";
			}

			//关闭资源
			rs.close();
			pstmt.close();
			//判断能否将任务推送给协审人员
			boolean isTaskPush = FlowPAMethod.IsTaskPush(sFlowNo,"0050",sAssistUserId,Sqlca);
			if(!isTaskPush){sAssistUserId = FlowConstant.User_OPS;}//不能推送时使用默认用户
			
			//查询协审人员名称及其所属机构编号、名称
			sSql = 	" select UI.UserId as UserId, UI.UserName as UserName, OI.OrgId as OrgId, OI.OrgName as OrgName " + 
					" from User_Info UI, Org_Info OI " + 
					" where UI.UserId = ? " +
					" and UI.BelongOrg = OI.OrgId";
			//获得预编译对象
			pstmt = Sqlca.getConnection().prepareStatement(sSql);
			// The organization is the user's BelongOrg; with no matching user or org, name and org
			// fields become empty strings.
			pstmt.setString(1, sAssistUserId);
			rs = pstmt.executeQuery();//获得结果集
			//如果有记录
			if(rs.next())
			{
				sUserName = rs.getString("UserName");
				sOrgId = rs.getString("OrgId");
				sOrgName = rs.getString("OrgName");
			}
			//赋初始值
			if(sUserName == null) sUserName = "";
			if(sOrgId == null) sOrgId = "";
			if(sOrgName == null) sOrgName = "";
			
			//关闭资源
			rs.close();
			pstmt.close();
			
			//获取流水号
			sTaskNo = DBKeyHelp.getSerialNo("Flow_Task", "SerialNo", Sqlca);
			
			//设置要插入的任务内容
			sSql =	" insert into Flow_Task(SerialNo, ObjectType, ObjectNo, PhaseType, ApplyType, FlowNo, FlowName, PhaseNo, PhaseName, OrgID, UserID, UserName, OrgName, BegInTime, RelativeSerialNo,ActualBeginTime) " +
					" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			//获得预编译对象
			pstmt = Sqlca.getConnection().prepareStatement(sSql);
			pstmt.setString(1, sTaskNo);// 流水号
			pstmt.setString(2, sObjectType);// 对象类型
			pstmt.setString(3, sObjectNo);// 对象编号
			pstmt.setString(4, sPhaseType);// 阶段类型
			// ApplyType receives the object type, the same value as column 2.
			pstmt.setString(5, sObjectType);// 申请类型
			pstmt.setString(6, sFlowNo);// 流程编号
			pstmt.setString(7, sFlowName);// 流程名称
			pstmt.setString(8, "0050");// 阶段编号
			pstmt.setString(9, sPhaseName);// 阶段名称
			pstmt.setString(10, sOrgId);// 机构编号
			pstmt.setString(11, sAssistUserId);// 用户编号
			pstmt.setString(12, sUserName);// 用户名称
			pstmt.setString(13, sOrgName);// 机构名称
			// Begin time is the date and time joined by a single space.
			pstmt.setString(14, StringFunction.getToday() + " " + StringFunction.getNow());// 开始时间
			pstmt.setString(15, sSerialNo);//关联流水号
			//当为默认值时，实际开始时间为空
			pstmt.setString(16, FlowConstant.User_OPS.equals(sAssistUserId) ? "" :(StringFunction.getToday() + " " + StringFunction.getNow()) );// 实际开始时间
			
			// Only after this insert succeeds does sReturn become "true", which the finally block
			// checks to choose commit.
			pstmt.executeUpdate();//保存
			pstmt.close();
			
			//设置返回值
			sReturn = "true";
		}
		catch(Exception ex)
		{
			//设置异常返回值
			sReturn = "false";

			// sReturn is already "false" here, so the finally block rolls back before the rethrown
			// exception leaves the method.
			ex.printStackTrace();
			// 将异常继续抛出
			throw ex;
		}
		finally
		{
			// 提交或回滚事务
			if ("true".equals(sReturn))
			{
				// Commit and rollback happen inside this method, so the caller gets a finished
				// transaction either way.
				Sqlca.commit();
			}
			else
			{
				Sqlca.rollback();
			}

			if(rs==null) rs = null;
			if(pstmt==null) pstmt = null;
		}

		// Only ever returns "true"; every failure path leaves by the rethrown exception.
		return sReturn;
	}

}
