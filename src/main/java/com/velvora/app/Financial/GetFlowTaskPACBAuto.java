/*
 * Claims pending mortgage-application tasks for one user at one flow phase, up to that phase's
 * per-user limit. run first looks up the phase's role and asks IsNeedGetPACBApply whether the user
 * may receive work. That check counts the user's open tasks, reads the limit through
 * getPhaseMaxCount, and stores both numbers as bizlet attributes that run then reads. Each
 * getPACBCreditApply call claims one task still held by "OPS"; a claim at phase 0015 is moved on
 * by changeToNextFlow. All writes share the caller's transaction, which only run commits.
 */
package com.velvora.app.Financial;

import com.velvora.app.rule.GetFlowTaskPACBRule;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**<pre>
 * 模块:流程节点变更
 * 描述:新房贷业务变更，首先判断当前操作员的是否需要进行任务推送
 * 	需要则获取新房贷业务
 * </pre>
 */
public class GetFlowTaskPACBAuto extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception
	{
		String sObjectType = (String) this.getAttribute("ObjectType");
		String sUserId = (String) this.getAttribute("UserId");
		String sPhaseNo = (String) this.getAttribute("PhaseNo");
		String sFlowNo = (String) this.getAttribute("FlowNo");
		if(sObjectType==null) sObjectType="";
		if(sUserId==null) sUserId="";
		if(sPhaseNo==null) sPhaseNo="";
		
		ASUser User = ASUser.getUser(sUserId, Sqlca);
		String sReturnValue = "";
		String sSql = null;		// 临时对象
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sRoleId = null;
		//根据流程编号和节点编号获取对应的角色编号
		sSql =" select Attribute9 from Flow_Model where FlowNo = ? and PhaseNo = ?";
		pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sFlowNo);
		pstmt.setString(2, sPhaseNo);
		rs = pstmt.executeQuery();
		if(rs.next())
			sRoleId = rs.getString("Attribute9");
		rs.close();
		pstmt.close();
		//判断是否需要进行取任务操作，如果需要，按剩余可接收数量逐个领取任务
		if("PACBCreditApply".equalsIgnoreCase(sObjectType) && IsNeedGetPACBApply(sObjectType, sFlowNo, sPhaseNo, sUserId, Sqlca))
		{
			// These attributes exist only because IsNeedGetPACBApply has just stored them; the
			// short-circuit && ensures that call ran before this read.
			int iCurrentCount = (Integer) this.getAttribute("iCurrentCount");
			int iMaxCount = (Integer) this.getAttribute("iMaxCount");
	    	String sFTSerialNo = "";
	    	// The loop runs once per free slot, for example a current count of 2 and a limit of 5
	    	// give at most 3 claims. It stops early when no task is left.
	    	for(int i=0;i<iMaxCount - iCurrentCount;i++)
	    	{
	    		sFTSerialNo = getPACBCreditApply(sObjectType, sPhaseNo, sFlowNo, sRoleId, User, Sqlca);
	    		if("".equals(sFTSerialNo))
	    			break;
	    	}
	    	// Every claim made in the loop is committed together here. The method returns the
	    	// empty string whether or not any task was claimed.
	    	Sqlca.commit();
	    	return sReturnValue;
		}
		else//不需要取任务，或者对象类型不是PACBCreditApply，那么直接返回
		{
			return sReturnValue;
		}
	}
	
	/**
	 * 获取PACB对应环节下，一个人工干预环节可以接收的任务量
	 * @param FlowNo 流程编号
	 * @param PhaseNo 环节编号
	 * @param Sqlca 数据库事务
	 * @return 该环节可以接收的任务量，未配置时为0
	 * @throws SQLException 
	 */
	public int getPhaseMaxCount(String FlowNo,String PhaseNo,Transaction Sqlca) throws SQLException {
		String sSql = null;		// 临时对象
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int iMaxCount = 0;
		int iItemNum = 0;
		
		//查询该流程该环节下可以接收的待处理任务数
		sSql = " select ItemNum from PendingItem_Param where FlowNo = ? and PhaseNo = ? and IsInuse = ?";
		// Only an active row (IsInuse = '1') counts. If several rows match, the first one returned
		// wins; with no row the limit stays 0, which denies the user any new task.
		pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, FlowNo);
		pstmt.setString(2, PhaseNo);
		pstmt.setString(3, "1");
		
		rs = pstmt.executeQuery();
		if(rs.next())
			iItemNum = rs.getInt("ItemNum");
		rs.close();
		pstmt.close();
		
		iMaxCount = iItemNum;
		
		return iMaxCount;
	}
	
	/**
	 * 判断该用户是否需要进行取新房贷任务
	 * @param ObjectType 对象类型
	 * @param FlowNo 流程编号
	 * @param PhaseNo 节点编号
	 * @param UserId 当前用户id
	 * @param Sqlca 数据库事务
	 * @return 是否需要新房贷取任务
	 * @throws Exception 
	 */
	public boolean IsNeedGetPACBApply(String ObjectType,String FlowNo,String PhaseNo,String UserId,Transaction Sqlca) throws Exception {
		boolean bIsNeedGetPACBApply = false;;	 // 判断当前用户是否需要自动领取数据标志
		String sSql = null;		// 临时对象
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int iCount = 0;
		//当前用户是否允许接收新房贷任务
		boolean isTaskPush = FlowPAMethod.IsTaskPush(FlowNo, PhaseNo, UserId, Sqlca);
		// When push is refused, the count attributes are never set, so run must not read them on
		// this path; the && in run already prevents that.
		if(!isTaskPush)//如果不允许，直接返回
			return bIsNeedGetPACBApply;
		//根据对象类型objecttype、环节phaseno、当前用户userid、待处理task状态endtime、是否作废untreadflag、是否已经处理dealflag，获取当前用户当前环节下的任务数量:iCount
		sSql = " select /*+ OPT_PARAM('_b_tree_bitmap_plans' 'false') index (IDX_FLOW_TASK_02)*/ Count(1) from Flow_Task " +
				" where ObjectType = ? " +
				" and PhaseNo = ? and UserId = ? and (EndTime is null or EndTime = '') and (unTreadFlag is null or unTreadFlag = '1') " +
				" and (DealFlag is null or DealFlag = '0')";
		pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, ObjectType);
		pstmt.setString(2, PhaseNo);
		pstmt.setString(3, UserId);
		rs = pstmt.executeQuery();
		if(rs.next())
			iCount = rs.getInt(1);
		//关闭结果集
		rs.close();
		pstmt.close();
		
		//获取PACB对应环节下，一个人工干预环节可以接收的任务量：iMaxCount
		int iMaxCount = getPhaseMaxCount(FlowNo, PhaseNo,Sqlca);
		this.setAttribute("iCurrentCount",iCount);
		this.setAttribute("iMaxCount",iMaxCount);
		//判断：如果当前环节的任务数量iCount <当前环节可以接收的任务数量iMaxCount, 那么当前用户可以接收新任务
		if(iCount < iMaxCount){
			bIsNeedGetPACBApply = true;
		}
		
		return bIsNeedGetPACBApply;
	}

	
	/**
	 * <p>业务逻辑：</p>	
	 * <li>(1)取业务：更新开始时间、客户经理</li>
	 * <li>(2)无任务：不做操作</li>
	 * <li>(3)进行下一流程</li>
	 * @param ObjectType 对象类型
	 * @param PhaseNo 节点编号
	 * @param FlowNo 流程编号
	 * @param RoleId 角色属性
	 * @param User 当前用户
	 * @param Sqlca 数据库事务
	 * @return 取任务的流水号@申请流水号@对象类型@环节编号，无任务时为空串
	 * @throws Exception --
	 */
	public String getPACBCreditApply(String ObjectType,String PhaseNo,String FlowNo, String RoleId, ASUser User, Transaction Sqlca) throws Exception
	{
		String sSql = null;		// 临时对象
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// The rule class picks a candidate task serial number; a null or empty value means nothing
		// is available.
		String sFTSerialNo = GetFlowTaskPACBRule.getPACBCreditApply(ObjectType, User, RoleId, PhaseNo, FlowNo, Sqlca);
		//如果有可用的任务
		if(sFTSerialNo != null && !"".equals(sFTSerialNo))
		{
			sSql = "Select ObjectNo,FlowNo,PhaseNo From Flow_Task where SerialNo = ?";
			String sObjectNo = "";
			pstmt = Sqlca.getConnection().prepareStatement(sSql);
			pstmt.setString(1, sFTSerialNo);
			rs = pstmt.executeQuery();
			if(rs.next())
			{
				// The caller's FlowNo and PhaseNo are replaced by the values stored on the task
				// row. The 0015 test below and any retry use these stored values.
				FlowNo = DataConvert.toString(rs.getString("FlowNo"));
				sObjectNo = DataConvert.toString(rs.getString("ObjectNo"));
				PhaseNo = DataConvert.toString(rs.getString("PhaseNo"));
			}
			rs.close();
			pstmt.close();
			
			if(sFTSerialNo.equals("")) return "";
			//取任务，更新当前用户对新房贷任务的开始处理时间、处理人信息（userid、username、orgid（orgname）），ops申请的新房贷为未开始领取，设置为开始领取
			sSql = " update Flow_Task set ActualBeginTime = ?, UserId = ?, UserName = ?, OrgId = ?, OrgName = getOrgName(?)" +
					" where SerialNo = ? and UserId = ?";
			pstmt = Sqlca.getConnection().prepareStatement(sSql);
			pstmt.setString(1, StringFunction.getTodayNow());
			pstmt.setString(2, User.getUserID());
			pstmt.setString(3, User.getUserName());
			pstmt.setString(4, User.getOrgID());
			pstmt.setString(5, User.getOrgID());
			pstmt.setString(6, sFTSerialNo);
			pstmt.setString(7, "OPS");
			int i = pstmt.executeUpdate();
			pstmt.close();
			//如果取得是OPS发起的流程，则进入下一个环节：0020
			if("0015".equals(PhaseNo) && i > 0)
			{
				return changeToNextFlow(sFTSerialNo, ObjectType, sObjectNo, FlowNo, RoleId, User, Sqlca);
			}
			else
			{
				if(i == 0)
				{//任务未能领取（已不属于OPS）时，重新获取任务
					// If the update matched no row, the task was taken by someone else first, so
					// another candidate is requested.
					return getPACBCreditApply(ObjectType, PhaseNo, FlowNo, RoleId, User, Sqlca);
				}
				
				// The result has the form serial@application@objectType@phase. The loop in run
				// only tests whether it is empty.
				return sFTSerialNo+"@"+sObjectNo+"@"+ObjectType+"@"+PhaseNo;
			}
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * <p>业务逻辑：</p>	
	 * <li>(1)完成当前节点</li>
	 * <li>(2)流转到下一个节点</li>
	 * <li>(3)更新申请状态</li>
	 * @param RelativeSerialNo 关联流水号
	 * @param ObjectType 对象类型
	 * @param ObjectNo 申请流水号
	 * @param FlowNo 流程编号
	 * @param RoleId 角色属性
	 * @param User 当前用户
	 * @param Sqlca 数据库事务
	 * @return 当前审批的流水号@申请流水号@默认固定值@当前环节编号
	 * @throws Exception --
	 */
	public String changeToNextFlow(String RelativeSerialNo, String ObjectType, String ObjectNo, String FlowNo, String RoleId, ASUser User, Transaction Sqlca) throws Exception
	{
		String sSql = null;		// 临时对象
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		//定义变量
		String sSerialNo = "", sPopedomLevel = "",sPhaseNo="",sPhaseName="";
		sSql = " select PopedomLevel from User_Power_Role_Info Where UserId = ? And RoleId = ? And State = ?";
		pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, User.getUserID());
		pstmt.setString(2, RoleId);
		pstmt.setString(3, "0030");
		rs = pstmt.executeQuery();
		//校验PopedomLevel参数是否为空
		if (rs.next()) 
			sPopedomLevel = rs.getString("PopedomLevel");
		if (sPopedomLevel == null) 
			sPopedomLevel = "";
		rs.close();
		pstmt.close();
		//下一环节固定为信贷初审
		sPhaseNo = "0020";
		sPhaseName = "信贷初审";
		
		//更新PACB流程任务
		String sEndTime = StringFunction.getTodayNow();
		sSql = " update Flow_Task set EndTime = ?, PhaseAction = ? where SerialNo = ?";
		// This closes the claimed task as approved. sEndTime is reused below as the new task's
		// ActualBeginTime, so the close and the new task's start share one timestamp.
		FlowPAMethod.executeUpdate(sSql, Sqlca.getConnection(), sEndTime, "通过", RelativeSerialNo);
		
		//更新信贷流程信息
		sSql = " update Flow_Object set PhaseType = ?, FlowNo = ?, FlowName = getFlowName(?), PhaseNo = ?, PhaseName = ?" +
				" where ObjectType = ? and ObjectNo = ?";
		// This moves the application's flow record to phase 0020 with phase type 0300. It uses the
		// FlowNo that was read from the claimed task row.
		FlowPAMethod.executeUpdate(sSql, Sqlca.getConnection(), "0300", FlowNo, FlowNo, sPhaseNo, sPhaseName, ObjectType, ObjectNo);
		
		//生成流水号
		sSerialNo = DBKeyHelp.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
		//插入信贷流程任务表
		sSql = " insert into Flow_Task" +
		   " (SerialNo,RelativeSerialNo,ObjectType,ObjectNo,FlowNo,FlowName,PhaseNo,PhaseName,PhaseType,ApplyType," +
		   " BeginTime,EndTime,UserId,UserName,OrgId,OrgName,PhaseChoice,PhaseOpinion,PhaseOpinion1,PhaseOpinion2,PhaseOpinion3,PhaseAction,ActualBeginTime)" +
		   " values" +
		   " (?,?,?,?,?,getFlowName(?),?,?," + "?,?," + "?,null,?,?,?,getOrgName(?)," + "null,null,null,null,null,null,?)";
		// The values are added in placeholder order, 16 of them. FlowNo appears twice, once for
		// the column and once for getFlowName. OrgId also appears twice, once for the column and
		// once for getOrgName. ObjectType fills ApplyType. EndTime and the opinion columns are
		// literal nulls, so the new task starts open.
		List<Object> ParamValueList=new ArrayList<Object>();
		ParamValueList.add(sSerialNo);
		ParamValueList.add(RelativeSerialNo);
		ParamValueList.add(ObjectType);ParamValueList.add(ObjectNo);
		ParamValueList.add(FlowNo);ParamValueList.add(FlowNo);
		ParamValueList.add(sPhaseNo);ParamValueList.add(sPhaseName);
		ParamValueList.add("0300");ParamValueList.add(ObjectType);
		ParamValueList.add(StringFunction.getTodayNow());
		ParamValueList.add(User.getUserID());ParamValueList.add(User.getUserName());ParamValueList.add(User.getOrgID());ParamValueList.add(User.getOrgID());
		ParamValueList.add(sEndTime);
		FlowPAMethod.getHashMapFromTable(sSql,ParamValueList,Sqlca.getConnection());
		
		//更新相关申请状态
		UpdateBAStatus updateBAStatus = new UpdateBAStatus();
		// This sets the application status through UpdateBAStatus, passing the closed task's
		// serial number as the related record.
		updateBAStatus.UpdateBAstatus(Sqlca.getConnection(), FlowConstant.FlowStatus_002001, ObjectType, ObjectNo, RelativeSerialNo);
		
		// The object type is hard-coded here, whereas getPACBCreditApply returns the type it was
		// passed.
		return sSerialNo+"@"+ObjectNo+"@"+"PACBCreditApply"+"@"+sPhaseNo;
	}
	
}
