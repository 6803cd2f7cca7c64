/*
 * Ends the open flow tasks matched by one push record and opens a replacement task for the
 * operations user for each. The push row supplies flow, phase and user, and matching tasks have no
 * end time and an untread flag of null or 1. Each task adds one update and one insert to two
 * batches, which are flushed every 100 tasks and once more at the end. Success commits and returns
 * true; any exception rolls back and is rethrown.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.FlowConstant;
import com.velvora.app.Financial.FlowPAMethod;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**结束推送任务对应的未完成流程任务（禁用退回），并为每个任务新建一条转给运营用户的流程任务
 * 
 */
public class ForbidPushTask extends Bizlet 
{  
	
	public Object run(Transaction Sqlca) throws Exception
	{	    
		String sSerialNo = (String) this.getAttribute("SerialNo");
		if (sSerialNo==null) sSerialNo="";
		
		String sReturn = "";
		String sSql = null;
		String sInsertSql = null;
		String sUpdateSql = null;
		PreparedStatement pstmtInsert = null;
		PreparedStatement pstmtUpdate = null;
		try {
			List<Object> ParamValueList = new ArrayList<Object>();
			ParamValueList.add(sSerialNo);
			
			List<Map<String, Object>> TaskPushList = FlowPAMethod.getHashMapFromTable("select * from Task_Push where SerialNo = ?", ParamValueList, Sqlca.getConnection());
			
			// If the returned list is empty, get(0) throws and the finally block rolls the
			// transaction back.
			Map<String, Object> TaskPushMap = TaskPushList.get(0);
			
			// Keys are looked up by upper-case column name.
			String sFlowNo = (String) TaskPushMap.get("FlowNo".toUpperCase());
			String sPhaseNo = (String) TaskPushMap.get("PhaseNo".toUpperCase());
			String sUserId = (String) TaskPushMap.get("UserId".toUpperCase());
			String sStatus = (String) TaskPushMap.get("Status".toUpperCase());
			
			if (sFlowNo==null) sFlowNo="";
			if (sPhaseNo==null) sPhaseNo="";
			if (sUserId==null) sUserId="";
			if (sStatus==null) sStatus="";
						
			sSql = " select * from Flow_Task where FlowNo = ? and PhaseNo = ? and UserId = ? " +
					"and (EndTime = '' or EndTime is null) and (UnTreadFlag is null or UnTreadFlag = '1')";
			
			// The list is emptied and reused for the three task filter values.
			ParamValueList.removeAll(ParamValueList);
			ParamValueList.add(sFlowNo);
			ParamValueList.add(sPhaseNo);
			ParamValueList.add(sUserId);
			
			List<Map<String, Object>> FlowTaskList = FlowPAMethod.getHashMapFromTable(sSql, ParamValueList, Sqlca.getConnection());
				
			sUpdateSql = " update Flow_Task set EndTime = ?, PhaseAction = ?, " +
					"PhaseOpinion = ?, PhaseOpinion1 = ? where SerialNo = ?";
			
			// The new task copies object, flow and phase fields from the source task, links back
			// to it through RelativeSerialNo, assigns the operations user, starts now and leaves
			// EndTime null; UserName, OrgId and OrgName receive the text 'null'.
			sInsertSql = " insert into Flow_Task(SerialNo, ObjectNo, ObjectType, RelativeSerialNo, " +
					"FlowNo, FlowName,  PhaseNo, PhaseName, PhaseType, ApplyType, UserId, UserName, " +
					"OrgId, OrgName, BeginTime, EndTime, DealFlag) " +
					"select ? , ObjectNo, ObjectType, ?, FlowNo, FlowName, PhaseNo, PhaseName, " +
					"PhaseType, ApplyType, ?, 'null', 'null', 'null', ?, null, DealFlag " +
					" from Flow_Task where SerialNo = ?";
			
			int iCommitCount = 0;
			int iMaxCommitCount = 100;
			
			pstmtUpdate = Sqlca.getConnection().prepareStatement(sUpdateSql);
			pstmtInsert = Sqlca.getConnection().prepareStatement(sInsertSql);

			for (Map<String, Object> map : FlowTaskList) {
				
				if(map.isEmpty()){
					continue;
				}
				//流水号
				String sFlowTaskSerialNo = DBKeyHelp.getSerialNo("Flow_Task", "SerialNo", Sqlca);
				
				
				// Values follow placeholder order: end time now, the action, then the task's phase
				// number and user as the two opinions. Push phases 0040 and 0050 take the constant
				// action, and all other phases take the literal one.
				FlowPAMethod.addBatch(pstmtUpdate, 
						StringFunction.getTodayNow(), 
						(("0040".equals(sPhaseNo) || "0050".equals(sPhaseNo)) ? FlowConstant.PhaseChoice_ForbidBack : "禁用退回"), 
						(String) map.get("PhaseNo".toUpperCase()), (String) map.get("UserId".toUpperCase()), 
						(String) map.get("SerialNo".toUpperCase()));
				
				FlowPAMethod.addBatch(pstmtInsert, 
						sFlowTaskSerialNo, 
						(String) map.get("SerialNo".toUpperCase()), 
						FlowConstant.User_OPS, 
						StringFunction.getTodayNow(), 
						(String) map.get("SerialNo".toUpperCase()));
				iCommitCount++;
				// For example, 250 tasks flush at 100 and 200, leaving 50 for the final flush
				// below.
				if (iCommitCount >= iMaxCommitCount) {
					
					// Updates run before inserts at every flush.
					pstmtUpdate.executeBatch();
					pstmtInsert.executeBatch();
					iCommitCount = 0;
				}
			}
			if (iCommitCount > 0) {					
				pstmtUpdate.executeBatch();
				pstmtInsert.executeBatch();
			}
																
			pstmtUpdate.close();
			pstmtInsert.close();
			sReturn = "true";
		} catch (Exception e) {			
			// sReturn now holds the message instead of true, so the finally block rolls back; the
			// exception then propagates and the return below is not reached.
			sReturn = e.getMessage();
			e.printStackTrace();
			throw e;		
		}finally{
			if("true".equals(sReturn))
				Sqlca.commit();
			else
				Sqlca.rollback();
			if(pstmtUpdate==null)
				pstmtUpdate = null; 
			if(pstmtInsert==null)
				pstmtInsert = null; 
		}
		
		return sReturn;
	}
}
