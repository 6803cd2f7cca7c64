/*
 * Builds the script memory for a re-evaluation workflow task from a task serial number and the
 * current user. It reads the task row and then its opinion row, the flow model row for the task's
 * flow and phase, and the flow object row, and copies chosen columns into ScriptObject instances.
 * These are returned in an ASValuePool together with a business object loaded through
 * BizObjectFactory. The queries must run in this order because the flow number, phase number,
 * object number and object type all come from the task row. A missing task or model row yields an
 * object without those columns, while a missing flow object row aborts with an exception.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.bizobj.BizObjectFactory;
import com.velvora.script.ScriptObject;

/**
 * 入参:
 * 		  TaskNo 任务流水号
 * 		  CurUserID 当前处理人
 * 初始化以下内存：
 * 		Task 流程任务对象
 * 		FlowModel 流程模型对象
 * 		FlowObject 流程对象对象
 * 		ReEvaluateApply 业务对象
 */
public class InitMemoryOfReEvaluateWF extends Bizlet{

	/**
	 * Returns the pool with the keys Task, FlowModel, FlowObject and ReEvaluateApply; asrs is
	 * reused for each of the four queries in turn.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		ASValuePool vp = new ASValuePool();
		String sTaskNo = (String)this.getAttribute("TaskNo");
		String curUserId = (String)this.getAttribute("CurUserID");
		ASResultSet asrs = null;
		// flowNo and phaseNo start as empty strings, so with no task row the model query compares
		// FlowNo and PhaseNo with ''.
		String flowNo = "";
		String phaseNo = "";
		
		// Only TaskNo is checked; a null CurUserID is not rejected and is stored as is under
		// CURUSERID.
		if(sTaskNo == null){
			throw new Exception("初始化场景时出错：没有接收到参数TaskNo");
		}
		
		// These stay null unless the task row is found, and they later key the flow object lookup
		// and the business object.
		String sObjectNo = null;
		String sObjectType = null;
		
		//初始化Task
		ScriptObject task = new ScriptObject();
		// Doubling each single quote keeps the value inside the SQL literal, e.g. a TaskNo of A'1
		// is sent as 'A''1'; only the first matching row is read.
		asrs = Sqlca.getASResultSet("select * from FLOW_TASK where SerialNo = '" + sTaskNo.replace("'", "''") + "' ");
		// With no matching row the task gets none of these columns and the locals keep their
		// initial values.
		if (asrs.next()){
			task.setAttribute("SERIALNO", asrs.getString("SERIALNO"));
			sObjectNo = asrs.getString("OBJECTNO");
			task.setAttribute("OBJECTNO", sObjectNo);
			sObjectType = asrs.getString("OBJECTTYPE");
			task.setAttribute("OBJECTTYPE", sObjectType);
			task.setAttribute("RELATIVESERIALNO", asrs.getString("RELATIVESERIALNO"));
			flowNo = asrs.getString("FLOWNO");
			task.setAttribute("FLOWNO", flowNo);
			task.setAttribute("FLOWNAME", asrs.getString("FLOWNAME"));
			phaseNo = asrs.getString("PHASENO");
			task.setAttribute("PHASENO", phaseNo);
			task.setAttribute("PHASENAME", asrs.getString("PHASENAME"));
			task.setAttribute("PHASETYPE", asrs.getString("PHASETYPE"));
			task.setAttribute("APPLYTYPE", asrs.getString("APPLYTYPE"));
			task.setAttribute("USERID", asrs.getString("USERID"));
			task.setAttribute("USERNAME", asrs.getString("USERNAME"));
			task.setAttribute("ORGID", asrs.getString("ORGID"));
			task.setAttribute("ORGNAME", asrs.getString("ORGNAME"));
			task.setAttribute("BEGINTIME", asrs.getString("BEGINTIME"));
			task.setAttribute("ENDTIME", asrs.getString("ENDTIME"));
			task.setAttribute("PHASECHOICE", asrs.getString("PHASECHOICE"));
			task.setAttribute("PHASEACTION", asrs.getString("PHASEACTION"));
			task.setAttribute("PHASEOPINION", asrs.getString("PHASEOPINION"));
			task.setAttribute("PHASEOPINION1", asrs.getString("PHASEOPINION1"));
			task.setAttribute("PHASEOPINION2", asrs.getString("PHASEOPINION2"));
			task.setAttribute("PHASEOPINION3", asrs.getString("PHASEOPINION3"));
			task.setAttribute("PHASEOPINION4", asrs.getString("PHASEOPINION4"));
			task.setAttribute("CheckListResult", asrs.getString("CheckListResult"));
			task.setAttribute("AutoDecision", asrs.getString("AutoDecision"));
			task.setAttribute("RiskScanResult", asrs.getString("RiskScanResult"));
		}
		// The statement is closed before asrs is reassigned; every later query is closed the same
		// way.
		asrs.getStatement().close();
		
		//从流程意见信息表里取PhaseChoice字段，覆盖Task中的PHASECHOICE
		asrs = Sqlca.getASResultSet("select * from FLOW_OPINION where SerialNo = '" + sTaskNo.replace("'", "''") + "' ");
		// This runs after the task is filled, so a matching opinion row replaces the task's
		// PHASECHOICE even when its own value is null; with no row the FLOW_TASK value stays.
		if (asrs.next()){
			task.setAttribute("PHASECHOICE", asrs.getString("PHASECHOICE"));
		}
		asrs.getStatement().close();
		
		// CURUSERID comes from the caller rather than the database and is set only after both
		// reads, so neither query can overwrite it.
		task.setAttribute("CURUSERID", curUserId);
		vp.setAttribute("Task", task);
		
		//初始化FlowModel
		ScriptObject flowModel = new ScriptObject();
		// With no matching model row, an empty FlowModel is still stored and no error is raised.
		asrs = Sqlca.getASResultSet("select * from FLOW_MODEL where FlowNo = '" + escapeQuotes(flowNo) + "' and PhaseNo='" + escapeQuotes(phaseNo) + "'");
		if (asrs.next()){
			flowModel.setAttribute("PHASETYPE", asrs.getString("PHASETYPE"));
			flowModel.setAttribute("PHASENAME", asrs.getString("PHASENAME"));
			flowModel.setAttribute("PHASEDESCRIBE", asrs.getString("PHASEDESCRIBE"));
			flowModel.setAttribute("PHASEATTRIBUTE", asrs.getString("PHASEATTRIBUTE"));
			flowModel.setAttribute("PRESCRIPT", asrs.getString("PRESCRIPT"));
			flowModel.setAttribute("INITSCRIPT", asrs.getString("INITSCRIPT"));
			flowModel.setAttribute("CHOICEDESCRIBE", asrs.getString("CHOICEDESCRIBE"));
			flowModel.setAttribute("CHOICESCRIPT", asrs.getString("CHOICESCRIPT"));
			flowModel.setAttribute("ACTIONDESCRIBE", asrs.getString("ACTIONDESCRIBE"));
			flowModel.setAttribute("ACTIONSCRIPT", asrs.getString("ACTIONSCRIPT"));
			flowModel.setAttribute("POSTSCRIPT", asrs.getString("POSTSCRIPT"));
			flowModel.setAttribute("ATTRIBUTE1", asrs.getString("ATTRIBUTE1"));
			flowModel.setAttribute("ATTRIBUTE2", asrs.getString("ATTRIBUTE2"));
			flowModel.setAttribute("ATTRIBUTE3", asrs.getString("ATTRIBUTE3"));
			flowModel.setAttribute("ATTRIBUTE4", asrs.getString("ATTRIBUTE4"));
			flowModel.setAttribute("ATTRIBUTE5", asrs.getString("ATTRIBUTE5"));
			flowModel.setAttribute("ATTRIBUTE6", asrs.getString("ATTRIBUTE6"));
			flowModel.setAttribute("ATTRIBUTE7", asrs.getString("ATTRIBUTE7"));
			flowModel.setAttribute("ATTRIBUTE8", asrs.getString("ATTRIBUTE8"));
			flowModel.setAttribute("ATTRIBUTE9", asrs.getString("ATTRIBUTE9"));
			flowModel.setAttribute("ATTRIBUTE10", asrs.getString("ATTRIBUTE10"));
			flowModel.setAttribute("AAENABLED", asrs.getString("AAENABLED"));
			flowModel.setAttribute("AAPOINTINITSCRIPT", asrs.getString("AAPOINTINITSCRIPT"));
			flowModel.setAttribute("AAPOINTCOMP", asrs.getString("AAPOINTCOMP"));
			flowModel.setAttribute("AAPOINTCOMPURL", asrs.getString("AAPOINTCOMPURL"));
			flowModel.setAttribute("STANDARDTIME1", asrs.getString("STANDARDTIME1"));
			flowModel.setAttribute("STANDARDTIME2", asrs.getString("STANDARDTIME2"));
			flowModel.setAttribute("COSTLOB", asrs.getString("COSTLOB"));
			flowModel.setAttribute("STRIPS", asrs.getString("STRIPS"));
			flowModel.setAttribute("CHECKLIST", asrs.getString("CHECKLIST"));
			flowModel.setAttribute("DECISIONSCRIPT", asrs.getString("DECISIONSCRIPT"));
			flowModel.setAttribute("RISKSCANRULE", asrs.getString("RISKSCANRULE"));
			flowModel.setAttribute("INPUTUSER", asrs.getString("INPUTUSER"));
			flowModel.setAttribute("INPUTTIME", asrs.getString("INPUTTIME"));
			flowModel.setAttribute("UPDATEUSER", asrs.getString("UPDATEUSER"));
			flowModel.setAttribute("UPDATETIME", asrs.getString("UPDATETIME"));
			flowModel.setAttribute("BUTTONSET", asrs.getString("BUTTONSET"));
			flowModel.setAttribute("REASONCODE", asrs.getString("REASONCODE"));
			flowModel.setAttribute("OPINIONCODE", asrs.getString("OPINIONCODE"));
		}
		asrs.getStatement().close();
		vp.setAttribute("FlowModel", flowModel);
		
		//初始化FlowObject
		ScriptObject flowObject = new ScriptObject();
		// If the task row was absent, sObjectNo is null, escapeQuotes returns null, and string
		// concatenation writes the text null inside the quotes.
		asrs = Sqlca.getASResultSet("select * from FLOW_OBJECT where ObjectNo = '" + escapeQuotes(sObjectNo) + "' and ObjectType='" + escapeQuotes(sObjectType) + "'");
		if (asrs.next()){
			flowObject.setAttribute("OBJECTTYPE", asrs.getString("OBJECTTYPE"));
			flowObject.setAttribute("OBJECTNO", asrs.getString("OBJECTNO"));
			flowObject.setAttribute("PHASETYPE", asrs.getString("PHASETYPE"));
			flowObject.setAttribute("APPLYTYPE", asrs.getString("APPLYTYPE"));
			flowObject.setAttribute("FLOWNO", asrs.getString("FLOWNO"));
			flowObject.setAttribute("FLOWNAME", asrs.getString("FLOWNAME"));
			flowObject.setAttribute("PHASENO", asrs.getString("PHASENO"));
			flowObject.setAttribute("PHASENAME", asrs.getString("PHASENAME"));
			flowObject.setAttribute("OBJDESCRIBE", asrs.getString("OBJDESCRIBE"));
			flowObject.setAttribute("OBJATTRIBUTE1", asrs.getString("OBJATTRIBUTE1"));
			flowObject.setAttribute("OBJATTRIBUTE2", asrs.getString("OBJATTRIBUTE2"));
			flowObject.setAttribute("OBJATTRIBUTE3", asrs.getString("OBJATTRIBUTE3"));
			flowObject.setAttribute("OBJATTRIBUTE4", asrs.getString("OBJATTRIBUTE4"));
			flowObject.setAttribute("OBJATTRIBUTE5", asrs.getString("OBJATTRIBUTE5"));
			flowObject.setAttribute("ORGID", asrs.getString("ORGID"));
			flowObject.setAttribute("ORGNAME", asrs.getString("ORGNAME"));
			flowObject.setAttribute("USERID", asrs.getString("USERID"));
			flowObject.setAttribute("USERNAME", asrs.getString("USERNAME"));
			flowObject.setAttribute("INPUTDATE", asrs.getString("INPUTDATE"));
			flowObject.setAttribute("ARCHIVETIME", asrs.getString("ARCHIVETIME"));
		}else{
			// Unlike the task and model lookups, a missing flow object stops the whole run; the
			// message shows the object number, e.g. [null] when no task row was read.
			throw new Exception("初始化脚本场景出错：没有找到流程对象[" + sObjectNo + "]");
		}
		asrs.getStatement().close();
		vp.setAttribute("FlowObject", flowObject);
		
		//初始化ReEvaluateApply
		vp.setAttribute("ReEvaluateApply", BizObjectFactory.getInstance().createBizObject(Sqlca, "ReEvaluateApply", sObjectNo));
		
		// ReEvaluateApply is built only after the flow object check passes, so it is created just
		// for object numbers that have a FLOW_OBJECT row.
		return vp;
	}

	/**
	 * Doubles every single quote for use in a SQL literal, e.g. ab'c becomes ab''c; a null input
	 * is returned as null.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
