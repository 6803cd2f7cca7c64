/*
 * Manually reassigns an approval task to a given user and org. If the task's untreadflag is "0",
 * it first sets the flag to '1' and invalidates active putup_record rows. In phase "0045" it picks
 * the target approval phase from the receiver's PopedomLevel, sets the application status to 3200
 * and closes the task (only while it is still owned by 'OPS'). It then moves FLOW_OBJECT and
 * inserts a new task for the receiver. In phase "0040" it only sets the status to 2700. Finally it
 * reassigns the original task, writes a RecordPrepareTaskLog entry, and returns "success", or
 * "false" after a rollback.
 */
package com.mellerex.core.app.flow;

import com.velvora.app.Financial.RecordPrepareTaskLog;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
* Classname:TaskAdjustByHand<br>
* Description:手工调配审批任务*/
public class TaskAdjustByHand extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception
	{//获取参数
		//收到任务的流水号
		String sSerialNo = DataConvert.toString((String) this.getAttribute("SerialNo")).replace("'", "''");
		//收到任务用户ID
		String sUserID = DataConvert.toString((String) this.getAttribute("UserID")).replace("'", "''");
		//收到任务机构ID
		String sOrgID = DataConvert.toString((String) this.getAttribute("OrgID")).replace("'", "''");
		//分配任务操作用户ID
		String sPrepareUserID = DataConvert.toString((String) this.getAttribute("PrepareUserID"));
		//定义变量：sFlowUserID-原分配任务用户ID,sNewSerialNo-新的流水号,sPhaseNo-目标阶段,sCurrPhaseNo-当前阶段
		String sFlowUserID="",sBeginTime="",sNewSerialNo="",sPhaseNo="",sCurrPhaseNo="",sPhaseName="",
			   sPopedomLevel="",sLockFlag="",sObjectType="",sObjectNo="",sFlowNo="";

		// If no task row matches, every field stays "". Neither branch then runs, but the
		// reassignment update and the log entry still execute.
		ASResultSet rs=Sqlca.getASResultSet("select untreadflag,phaseno,flowno,objectno,objecttype,userid,ActualBeginTime from flow_task where serialno='"+sSerialNo+"'");
		if(rs.next()){
			sCurrPhaseNo    = DataConvert.toString(rs.getString("phaseno"));
			sLockFlag       = DataConvert.toString(rs.getString("untreadflag"));
			sObjectType     = DataConvert.toString(rs.getString("objecttype"));
			sObjectNo       = DataConvert.toString(rs.getString("objectno"));
			sFlowNo         = DataConvert.toString(rs.getString("flowno"));
			sFlowUserID     = DataConvert.toString(rs.getString("userid"));
			sBeginTime      = DataConvert.toString(rs.getString("ActualBeginTime"));
		}
		// The statement is closed only when one is present.
		if(rs.getStatement()!=null)rs.getStatement().close();
		
		//如果是第一次手工调配，则加锁
		if("0".equals(sLockFlag)){
			// Setting untreadflag to '1' means a later adjustment of the same task skips this
			// block.
			Sqlca.executeSQL("update flow_task set untreadflag='1' where serialno='"+sSerialNo+"'");
			//将预分配记录置为无效
			Sqlca.executeSQL("update putup_record set effstatus='2',UPDATEDATE='"+StringFunction.getTodayNow()+"' where relativeserialno='"+sSerialNo+"' and effstatus='1'");
		}
		
		//如果是审批阶段则按收到任务用户的权限级别流转到对应的审批阶段
		if("0045".equals(sCurrPhaseNo)){
			// Reads the receiver's PopedomLevel for role RCSCORE0030 with State '0030'. For
			// example, "0030" maps to phase 0053, and any unlisted or empty level falls back to
			// 0051.
			sPopedomLevel = DataConvert.toString(Sqlca.getString("Select PopedomLevel From User_Power_Role_Info Where UserID = '"+sUserID+"' And RoleID = 'RCSCORE0030' And State = '0030'"));
			if("0020".equals(sPopedomLevel)){
				sPhaseNo="0052";
				sPhaseName="集中信审-审批2";
			}else if("0030".equals(sPopedomLevel)){
				sPhaseNo="0053";
				sPhaseName="集中信审-审批3";
			}else if("0040".equals(sPopedomLevel)){
				sPhaseNo="0054";
				sPhaseName="集中信审-审批4";
			}else if("0050".equals(sPopedomLevel)){
				sPhaseNo="0055";
				sPhaseName="集中信审-审批5";
			}else{
				sPhaseNo="0051";
				sPhaseName="集中信审-审批1";
			}
			
			//修改申请表里状态为3200
			Sqlca.executeSQL("update business_apply set status='3200',UPDATED_DATE=sysdate where serialno='"+sObjectNo+"'");

			//将申请状态更改为申请已结束
			int i = Sqlca.executeSQL("update FLOW_TASK set endtime = '"+StringFunction.getTodayNow()+"'" +
					" where SerialNo='"+sSerialNo+"'" +
					" and userID = 'OPS'");
			// Zero rows means the task is no longer owned by 'OPS'. Rolling back undoes the lock,
			// the putup_record change and the status change made earlier in this transaction.
			if(i <= 0){
				Sqlca.rollback();
				return "false";
			}
			//修改流程状态
			Sqlca.executeSQL("update FLOW_OBJECT set PhaseType='0300',FlowNo='"+sFlowNo+"',FlowName=getflowname('"+sFlowNo+"'),PhaseNo='"+sPhaseNo+"',PhaseName = '"+sPhaseName+"' where ObjectType='"+sObjectType+"' and ObjectNo='"+sObjectNo+"'");

			// The new task serial is generated with the "RL" prefix.
			sNewSerialNo=DBKeyHelp.getSerialNo("FLOW_TASK","SerialNo","RL",Sqlca);
			// The new task is open, starts now for the receiver, and points back to the original
			// task through RelativeSerialNo.
			Sqlca.executeSQL(" INSERT INTO FLOW_TASK(SerialNo,RelativeSerialNo,ObjectType,ObjectNo,FlowNo,FlowName,PhaseNo,PhaseName,PhaseType,ApplyType,BeginTime,EndTime,UserID,UserName,OrgID,OrgName,PhaseChoice,PhaseOpinion,PhaseOpinion1,PhaseOpinion2,PhaseOpinion3,PhaseAction,ActualBeginTime)" +
							 "  VALUES ( '"+sNewSerialNo+"','"+sSerialNo+"','"+sObjectType+"','"+sObjectNo+"','"+sFlowNo+"',getflowname('"+sFlowNo+"'),'"+sPhaseNo+"','"+sPhaseName+"','0300','"+sObjectType+"','"+StringFunction.getTodayNow()+"',null,'"+sUserID+"',getUserName('"+sUserID+"'),'"+sOrgID+"',getOrgName('"+sOrgID+"'),null,null,null,null,null,null,'"+StringFunction.getTodayNow()+"')");
			
		//如果当前阶段为0040则修改申请表里状态为2700
		}else if("0040".equals(sCurrPhaseNo)){
			// Phase "0040" only changes the application status. The task itself is reassigned by
			// the update that follows.
			Sqlca.executeSQL("update business_apply set status='2700',UPDATED_DATE=sysdate where serialno='"+sObjectNo+"'");
		}

		//将待处理的申请的申请人信息置为当前人员(无论是第一次或是第二次调配都需要执行)
		Sqlca.executeSQL("update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',UserID='"+sUserID+"'," +
				"UserName=getUserName('"+sUserID+"'),OrgID='"+sOrgID+"',OrgName=getOrgName('"+sOrgID+"') "+
				" where SerialNo='"+sSerialNo+"'");
		
		//记录预分配记录表日志
		RecordPrepareTaskLog recordPrepareTaskLog = new RecordPrepareTaskLog();
		recordPrepareTaskLog.setAttribute("BaSerialNo",sObjectNo);
		// The log gets the raw SerialNo and UserID attributes, not the quote-doubled copies.
		recordPrepareTaskLog.setAttribute("FlowNo",DataConvert.toString((String) this.getAttribute("SerialNo")));
		recordPrepareTaskLog.setAttribute("PrepareUserID",sPrepareUserID);
		recordPrepareTaskLog.setAttribute("FlowUserID",sFlowUserID);
		recordPrepareTaskLog.setAttribute("UserID",DataConvert.toString((String) this.getAttribute("UserID")));
		recordPrepareTaskLog.setAttribute("EventType","TaskAdjustByHand");
		recordPrepareTaskLog.setAttribute("BeginTime",sBeginTime);
		// The log runs on the same transaction, after all the task updates.
		recordPrepareTaskLog.run(Sqlca);
		
		return "success";
	}
		
}
