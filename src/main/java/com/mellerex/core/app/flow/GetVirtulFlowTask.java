/*
 * Hands a credit-apply approval task to a user and returns it as "serial@objectNo@objectType", or
 * an empty string when nothing is found. run reads the ObjectType, UserID and PhaseNo attributes.
 * For CreditApply it first looks for an open task the user already holds (setWaitApply). If there
 * is none, it claims the first open task still owned by 'OPS' (setCreditApply). In phase "0045", a
 * claimed task is closed and a new "0051" task is opened for the user (changetoNextFlow), and that
 * new task is what gets returned. All SQL runs on the caller's Transaction.
 */
package com.mellerex.core.app.flow;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
* Classname:GetVirtulFlowTask<br>
* Description:得到当前用户存在的虚拟流程信息*/
public class GetVirtulFlowTask extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception
	{
		//获取参数
		String sObjectType = (String) this.getAttribute("ObjectType");//对象类型
		String sUserID = (String) this.getAttribute("UserID");//用户ID
		String sPhaseNo = (String) this.getAttribute("PhaseNo");//阶段ID
		//将空值转化为空字符串
		if(sObjectType == null) sObjectType = "";
		if(sUserID == null) sUserID = "";
		if(sPhaseNo == null) sPhaseNo = "";
		// Any CreditApply phase starting with "005" is folded into "0045", so "0052" becomes
		// "0045". Both lookups then treat "0045" as the whole "005%" range.
		if(sPhaseNo.startsWith("005") && sObjectType.equals("CreditApply")){
			sPhaseNo = "0045";
		}
		//获取用户信息
		ASUser User = ASUser.getUser(sUserID,Sqlca);
		String sReturnValue = "";
		String sRole = "";
		// Reads attribute9 of the PA0010 flow-model row for this phase and passes it to
		// setCreditApply.
		sRole = Sqlca.getString("select attribute9 from flow_model where flowno = 'PA0010' and phaseno = '"+escapeSql(sPhaseNo)+"'");
		// For any other object type, nothing is queried and the empty string is returned.
		if(sObjectType.equals("CreditApply")){
			//首先看看有没有继续审批的任务
			sReturnValue = setWaitApply(Sqlca,sPhaseNo,sObjectType,sUserID);
			//如果继续审批的任务为空字符串说明没有在审批的任务需要指定一条审批记录
			if(sReturnValue == null || sReturnValue.equals("")){
				// This runs only when the user holds no open task, so a user never gets a second
				// task while one is still open.
				sReturnValue = setCreditApply(Sqlca,sPhaseNo,sObjectType,User,sRole);
			}
		}
		// The result is either empty or "serial@objectNo@objectType".
		return sReturnValue;
	}

	/**
	 * Doubles each single quote so the value stays inside a quoted SQL literal: O'Neil becomes
	 * O''Neil. A null value is returned as null.
	 */
	private static String escapeSql(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	/** 设置待审批贷款申请
	 * @throws Exception */
	public String setWaitApply(Transaction Sqlca,String sPhaseNo,String sObjectType,String sUserID) throws Exception {
		ASResultSet rs = null;//--定义结果集

		String sSerialNo = "";//--流水号
		String sObjectNo = "";//--对象编号
		String sSql = "";//--动态SQL语句

		// Selects the user's open CreditApply tasks: EndTime is null or a single blank, and
		// untreadflag is null or '1'. The comment block is an optimizer hint and does not change
		// which rows are returned.
		sSql = "select /*+ OPT_PARAM('_b_tree_bitmap_plans' 'false') index (IDX_FLOW_TASK_02)*/ Serialno,ObjectNo,ObjectType from flow_task "+
		" where objecttype in ('CreditApply') and userid = '"+escapeSql(sUserID)+"' and (endtime is null or endtime = ' ') "+
		" and (untreadflag is null or untreadflag = '1') ";
		
		
		// With "0045", any phase starting "005" matches. Any other phase must match exactly.
		if(sPhaseNo.equals("0045")) sSql += " and phaseno like '005%' ";
		else sSql += " and phaseno='"+escapeSql(sPhaseNo)+"' ";

		rs = Sqlca.getASResultSet(sSql);
		// The loop stops at the first row with a non-empty serial. sObjectType is overwritten with
		// that row's value, so the returned type comes from the database, not from the caller.
		while(rs.next()){
			sSerialNo = rs.getString("SerialNo");
			sObjectNo = rs.getString("ObjectNo");
			sObjectType = rs.getString("ObjectType");
			
			//将空值转化为空字符串
			if(sSerialNo==null) sSerialNo="";
			if(sObjectType==null) sObjectType="";
			if(sObjectNo==null) sObjectNo="";
			
			if(!"".equals(sSerialNo)) break;
		}
		// The statement is closed before returning so the cursor is not left open.
		rs.getStatement().close();
		
		// With no usable row, sSerialNo is still "" and the caller falls through to claiming a
		// task.
		if(sSerialNo.equals(""))
			return "";
		else
			return sSerialNo+"@"+sObjectNo+"@"+sObjectType;
	}

	/** 设置贷款申请
	 * @throws Exception */
	public String setCreditApply(Transaction Sqlca,String sPhaseNo,String sObjectType,ASUser User,String sRole) throws Exception {
		ASResultSet rs = null;//--定义结果集
		String sSql = "";//--动态SQL语句
		String sSerialNo = "";//--流水号
		String sObjectNo = "";//--对象编号
		
		// Candidates are open tasks still owned by the pool user 'OPS' that have a matching
		// BUSINESS_APPLY row.
		sSql = "select FT.SerialNo,FT.ObjectNo/*,getItemName('ApproveLevelSort',BA.APPROVELEVEL) as APPROVELEVEL*/ from FLOW_TASK FT,BUSINESS_APPLY BA " +
		" where FT.ObjectNo = BA.SerialNo and  FT.ObjectType='"+escapeSql(sObjectType)+"' and FT.EndTime is null and FT.UserID='OPS' and (untreadflag is null or untreadflag = '1') ";

		// For "0045", tasks in "0045" or any "005" phase qualify. In that case an application is
		// also skipped when its open "0051" task points, through relativeserialno, to a finished
		// "0040" task done by this same user.
		if(sPhaseNo.equals("0045")) sSql += " and (FT.PhaseNo = '"+escapeSql(sPhaseNo)+"' or FT.PhaseNo like '005%') ";
		else sSql += " and FT.PhaseNo = '"+escapeSql(sPhaseNo)+"' ";
		
		//限制一个副理一个核心人员同时只能看到一笔
		if(sPhaseNo.equals("0045")) sSql += " and not exists(select 1 from flow_task FT2 where  FT2.phaseno ='0040' and FT2.endtime is not null  " +
		"and FT2.userid ='"+User.getUserID()+"' and FT2.serialno = (select relativeserialno from flow_task FT3 where  FT3.objecttype ='"+escapeSql(sObjectType)+"' and FT3.objectno =FT.objectno and FT3.phaseno ='0051' and FT3.endtime is null))";
		
		// Ordering by BA.serialno makes the choice deterministic: the lowest application serial is
		// claimed first.
		sSql += " order by /*BA.GreenFlag desc,getTypeSort(ba.OPERATEORGID,'1'),getTypeSort(BA.BusinessType,'0'),APPROVELEVEL DESC,*/BA.serialno";
		
		rs = Sqlca.getASResultSet(sSql);
		// Only the first row is used.
		if(rs.next()){
			sSerialNo = rs.getString("SerialNo");
			sObjectNo = rs.getString("ObjectNo");
			if(sSerialNo==null) sSerialNo="";
			if(sObjectNo==null) sObjectNo="";
		}
		rs.getStatement().close();
		if(sSerialNo.equals(""))
			return "";
		
		// The UserID = 'OPS' guard makes the claim conditional. If another session claimed the row
		// after the select, zero rows are updated.
		int i = Sqlca.executeSQL("update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',UserID='"+User.getUserID()+"'," +
						"UserName='"+User.getUserName()+"',OrgID='"+User.getOrgID()+"',OrgName=getOrgName('"+User.getOrgID()+"') "+
						" where SerialNo='"+sSerialNo+"' and UserID = 'OPS' ");
		// In "0045" a successful claim moves straight on to the next phase, and the new task's
		// serial is returned instead of the claimed one.
		if(i > 0 && sPhaseNo.equals("0045"))
			return changetoNextFlow(Sqlca,sSerialNo,sObjectNo,sPhaseNo,sObjectType,User);
		
		// The recursive retry re-runs the select, which no longer sees the row taken by the other
		// session. It ends when a claim succeeds or no candidate remains.
		if (i == 0) {
			// 说明该笔任务已经别人领走 重新获取任务
			return setCreditApply(Sqlca, sPhaseNo, sObjectType, User, sRole);
		}
		return sSerialNo+"@"+sObjectNo+"@CreditApply";
	}
	/** 变更流程到审批1阶段*/
	public String changetoNextFlow(Transaction Sqlca,String sRelativeSerialNo,String sObjectNo,String sPhaseNo,String sObjectType, ASUser User) throws Exception {
		// Stamps EndTime on the claimed task and moves the FLOW_OBJECT row to flow PA0010, phase
		// "0051". It then inserts an open "0051" task for the user, linked back to the closed task
		// through RelativeSerialNo.
		String sSerialNo="";//--流水号
		String sSql="";//--动态SQL语句
				
		//将原流程任务置为申请已结束
		sSql="update FLOW_TASK set EndTime='"+StringFunction.getTodayNow()+"' where serialno ='"+sRelativeSerialNo+"'";
		// Once EndTime is set, the claimed task drops out of the open-task queries above.
		Sqlca.executeSQL(sSql);		
		
		//生成流程信息
		//变更流程概要信息表
		sSql="update FLOW_OBJECT set PhaseType='0300',FlowNo='PA0010',FlowName='数科电销无抵押流程',PhaseNo='0051',PhaseName = '集中信审-审批1' where ObjectType='"+sObjectType+"' and ObjectNo='"+sObjectNo+"'";
		Sqlca.executeSQL(sSql);
		//取得流水号
		sSerialNo=DBKeyHelp.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
		//插入新的流程任务
		sSql="INSERT INTO FLOW_TASK(SerialNo,RelativeSerialNo,ObjectType,ObjectNo,FlowNo,FlowName,PhaseNo,PhaseName,PhaseType,ApplyType,BeginTime,EndTime,UserID,UserName,OrgID,OrgName,PhaseChoice,PhaseOpinion,PhaseOpinion1,PhaseOpinion2,PhaseOpinion3,PhaseAction)"+
		      " VALUES ( '"+sSerialNo+"','"+sRelativeSerialNo+"','"+sObjectType+"','"+sObjectNo+"','PA0010','数科电销无抵押流程','0051','集中信审-审批1','0300','"+sObjectType+"','"+StringFunction.getTodayNow()+"',null,'"+User.getUserID()+"','"+User.getUserName()+"','"+User.getOrgID()+"',getOrgName('"+User.getOrgID()+"'),null,null,null,null,null,null)";
		// The new task has EndTime null and the user's id, name and org. Its serial comes from
		// DBKeyHelp just before the insert.
		Sqlca.executeSQL(sSql);
		
		// Example: claiming T1 for application BA1 closes T1, inserts T2, and returns
		// "T2@BA1@CreditApply".
		return sSerialNo+"@"+sObjectNo+"@CreditApply";
	}
		
}
