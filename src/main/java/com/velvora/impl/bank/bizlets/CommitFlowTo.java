/*
 * Forces a business object into a given flow phase. It closes the object's open FLOW_TASK rows,
 * adds a new task for that phase copied from an earlier task, and points the FLOW_OBJECT row at
 * the phase. All SQL is built as text over Sqlca with each value passed through sqlValue, and the
 * call always returns "Commit".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CommitFlowTo extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 输入参数
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		String sPhaseNo = (String) this.getAttribute("PhaseNo");
		String sPhaseName = (String) this.getAttribute("PhaseName");
		String sPhaseType = (String) this.getAttribute("PhaseType");
		
		// 参数定义
		String sSql = "";
		String sSerialNo = "";
		String sFTSerialNo = "";
		String sFlowNo = "";
		String sFlowName = "";
		String sBeginTime = "";
		
		// 获取当前时间
		String sToday = StringFunction.getToday();
		String sNow = StringFunction.getNow();
		String sTime = sToday + " " + sNow;
		
		// 强制提交未结束的流程任务
		sSql = " update FLOW_TASK set EndTime = '" + sqlValue(sTime) + "',PhaseAction='ForceCommit' where ObjectNo = '" + sqlValue(sObjectNo) + "' and (EndTime = '' or EndTime is null ) ";
		// Closing open tasks must come before the insert below, which writes an empty EndTime, so
		// that the new task stays open.
		Sqlca.executeSQL(sSql);
		
		// 获取最新的流转信息的开始时间
		sSql = " select max(begintime) as begintime from FLOW_TASK where ObjectNo = '" + sqlValue(sObjectNo) + "' and PhaseNo = '" + sqlValue(sPhaseNo) + "' ";
		// In SQL, MAX over no rows still returns one row holding null, so sBeginTime can become
		// null; sqlValue passes null through, and string concatenation then writes the text null
		// into the next query.
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		if(rs.next()) sBeginTime = rs.getString("begintime");
		rs.getStatement().close();
		
		// 获取SerialNo
		sSql = " select SerialNo as SerialNo,PhaseNo from FLOW_TASK where ObjectNo = '" + sqlValue(sObjectNo) + "' and begintime = '" + sqlValue(sBeginTime) + "'";
		// Matches on object and begin time only, not on phase. Only the first row found is copied;
		// with no row nothing is inserted and sSerialNo stays empty.
		rs = Sqlca.getASResultSet(sSql);
		if (rs.next()){
			sSerialNo = rs.getString("SerialNo");
			// 生成新流程任务主键，原任务流水号作为关联主键(RelativeSerialNo)
			sFTSerialNo = DBKeyHelp.getSerialNo("FLOW_TASK", "SerialNo",Sqlca);
			// The copy keeps the object, flow, org and opinion columns, sets the new phase, a
			// system user and sTime as the begin time, and stores the old serial in
			// RELATIVESERIALNO.
			sSql = 	" insert into FLOW_TASK(SERIALNO,OBJECTNO,OBJECTTYPE,RELATIVESERIALNO,FLOWNO,FLOWNAME,PHASENO,PHASENAME,PHASETYPE,"+
					"APPLYTYPE,USERID,USERNAME,ORGID,ORGNAME,BEGINTIME,ENDTIME,PHASECHOICE,"+
					"PHASEACTION,PHASEOPINION,PHASEOPINION1,PHASEOPINION2,PHASEOPINION3,"+
					"PHASEOPINION4) "+
					" select '"+sqlValue(sFTSerialNo)+"',OBJECTNO,OBJECTTYPE,'"+sqlValue(sSerialNo)+"',FLOWNO,FLOWNAME,'"+sqlValue(sPhaseNo)+"','"+sqlValue(sPhaseName)+"','"+sqlValue(sPhaseType)+"',"+
					"APPLYTYPE,'system','sysconfig配置员',ORGID,ORGNAME,'"+sqlValue(sTime)+"','','','',PHASEOPINION,"+
					"PHASEOPINION1,PHASEOPINION2,PHASEOPINION3,'ForceCommit' "+
					" from FLOW_TASK where SerialNo = '" + sqlValue(sSerialNo) + "' and ObjectNo = '" + sqlValue(sObjectNo) + "' ";
			Sqlca.executeSQL(sSql);
		}
		rs.getStatement().close();
		
		// 获取FlowNo等数据
		sSql = " Select PhaseType,FlowNo,FlowName,PhaseName  From FLOW_TASK Where Objectno = '" + sqlValue(sObjectNo) + "' and SerialNo = '" + sqlValue(sSerialNo) + "' and PhaseNo = '" + sqlValue(sPhaseNo) + "' ";
		// Because this also filters on sPhaseNo, FlowNo and FlowName stay empty unless the copied
		// task was itself in the requested phase.
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()) {
			sFlowNo = rs.getString("FlowNo");
			sFlowName = rs.getString("FlowName");
		}
		rs.getStatement().close();
		
		// 更新FLOW_OBJECT中的数据
		sSql = 	" update FLOW_OBJECT set PhaseType = '" + sqlValue(sPhaseType) + "',FlowNo = '" + sqlValue(sFlowNo) + "',Flowname = '" + sqlValue(sFlowName) + "',"+
				" PhaseName = '" + sqlValue(sPhaseName) + "',PhaseNo = '" + sqlValue(sPhaseNo) + "' where ObjectNo = '" + sqlValue(sObjectNo) + "' ";
		// Runs even when no task was copied, and then writes the empty flow values.
		Sqlca.executeSQL(sSql);
		
		return "Commit";
	}

	// 转义SQL字符串中的单引号
	private static String sqlValue(String value) {
		// Doubles each single quote, so O'Neil becomes O''Neil inside a quoted literal; null is
		// returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

}
