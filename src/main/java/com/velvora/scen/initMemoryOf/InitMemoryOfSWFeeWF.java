/*
 * Builds the working data for one fee workflow task scene: the task, its phase model and its flow
 * object. Each is copied column by column into a ScriptObject and returned in an ASValuePool under
 * Task, FlowModel and FlowObject. The FLOW_TASK lookup must run first because it supplies the
 * object number, object type, flow number and phase number that every later query uses. The
 * opinion choice and the current user are added to the same Task object before it is stored. A
 * missing flow object aborts the scene with an exception.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.script.ScriptObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
 
public class InitMemoryOfSWFeeWF extends com.velvora.biz.bizlet.Bizlet
{
	public Object run(Transaction Sqlca) throws Exception{

		ASValuePool InitMemoryData = new com.velvora.are.util.ASValuePool();
		
		//初始化场景所需要的参数
		String sTaskNo = (String)this.getAttribute("TaskNo");
		// CurUserID is not validated; a null value simply lands in Task as CURUSERID.
		String sCurUserID = (String)this.getAttribute("CurUserID");
		ASResultSet rs = null;
		// The flow and phase numbers start empty and keep that value when no task row is found, so
		// the FLOW_MODEL lookup then searches with empty keys.
		String sFlowNo = "";
		String sPhaseNo = "";
		String sSql;
		// Object number and type start null; with no task row they are concatenated as the text
		// null, so the flow object query searches for 'null' and normally ends in the exception
		// below.
		String sObjectNo = null, sObjectType = null;
		// Only null is rejected here; an empty task number goes on and just matches no task row.
		if(sTaskNo == null) throw new Exception("初始化场景时出错：没有接收到参数TaskNo");
		
		/************************************************************/
		//获取任务详情
		ScriptObject Task = new ScriptObject();
		// The task number is bound as a parameter here, so it needs no quoting.
		PreparedStatement pstmtTask = Sqlca.conn.prepareStatement("select * from FLOW_TASK where SerialNo = ? ");
		pstmtTask.setString(1, sTaskNo);
		ResultSet rsTask = pstmtTask.executeQuery();
		// Only the first matching row is copied; a missing row leaves Task holding only the values
		// added later.
		if(rsTask.next())
		{
			Task.setAttribute("SERIALNO", rsTask.getString("SERIALNO"));
			sObjectNo = rsTask.getString("OBJECTNO");
			Task.setAttribute("OBJECTNO", sObjectNo);
			sObjectType = rsTask.getString("OBJECTTYPE");
			Task.setAttribute("OBJECTTYPE", sObjectType);
			Task.setAttribute("RELATIVESERIALNO", rsTask.getString("RELATIVESERIALNO"));
			sFlowNo = rsTask.getString("FLOWNO");
			Task.setAttribute("FLOWNO", sFlowNo);
			Task.setAttribute("FLOWNAME", rsTask.getString("FLOWNAME"));
			sPhaseNo = rsTask.getString("PHASENO");
			Task.setAttribute("PHASENO", sPhaseNo);
			Task.setAttribute("PHASENAME", rsTask.getString("PHASENAME"));
			Task.setAttribute("PHASETYPE", rsTask.getString("PHASETYPE"));
			Task.setAttribute("APPLYTYPE", rsTask.getString("APPLYTYPE"));
			Task.setAttribute("USERID", rsTask.getString("USERID"));
			Task.setAttribute("USERNAME", rsTask.getString("USERNAME"));
			Task.setAttribute("ORGID", rsTask.getString("ORGID"));
			Task.setAttribute("ORGNAME", rsTask.getString("ORGNAME"));
			Task.setAttribute("BEGINTIME", rsTask.getString("BEGINTIME"));
			Task.setAttribute("ENDTIME", rsTask.getString("ENDTIME"));
			Task.setAttribute("PHASEACTION", rsTask.getString("PHASEACTION"));
			Task.setAttribute("PHASEOPINION", rsTask.getString("PHASEOPINION"));
			Task.setAttribute("PHASEOPINION1", rsTask.getString("PHASEOPINION1"));
			Task.setAttribute("PHASEOPINION2", rsTask.getString("PHASEOPINION2"));
			Task.setAttribute("PHASEOPINION3", rsTask.getString("PHASEOPINION3"));
			Task.setAttribute("PHASEOPINION4", rsTask.getString("PHASEOPINION4"));
			Task.setAttribute("CheckListResult", rsTask.getString("CheckListResult"));
			Task.setAttribute("AutoDecision", rsTask.getString("AutoDecision"));
			Task.setAttribute("RiskScanResult", rsTask.getString("RiskScanResult"));
		}
		rsTask.close();
		pstmtTask.close();
		/************************************************************/
		//取当前任务意见
		PreparedStatement pstmtOpinion = Sqlca.conn.prepareStatement("select * from FLOW_OPINION where SerialNo = ? ");
		pstmtOpinion.setString(1, sTaskNo);
		ResultSet rsOpinion = pstmtOpinion.executeQuery();
		// PHASECHOICE is added only when an opinion row exists for this task serial number;
		// otherwise that key stays unset.
		if(rsOpinion.next())
		{
			Task.setAttribute("PHASECHOICE", rsOpinion.getString("PHASECHOICE"));
		}
		rsOpinion.close();
		pstmtOpinion.close();
		/************************************************************/
		//当前处理人
		Task.setAttribute("CURUSERID", sCurUserID);
		InitMemoryData.setAttribute("Task", Task);
		/************************************************************/
		//获取环节模型详情
		ScriptObject FM = new ScriptObject();
		// The model is chosen by the task's flow and phase, both concatenated into the SQL text.
		sSql = "select * from FLOW_MODEL where FlowNo = '"+sFlowNo+"' and PhaseNo='"+sPhaseNo+"'";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())
		{
			FM.setAttribute("PHASETYPE", rs.getString("PHASETYPE"));
			FM.setAttribute("PHASENAME", rs.getString("PHASENAME"));
			FM.setAttribute("PHASEDESCRIBE", rs.getString("PHASEDESCRIBE"));
			FM.setAttribute("PHASEATTRIBUTE", rs.getString("PHASEATTRIBUTE"));
			FM.setAttribute("PRESCRIPT", rs.getString("PRESCRIPT"));
			FM.setAttribute("INITSCRIPT", rs.getString("INITSCRIPT"));
			FM.setAttribute("CHOICEDESCRIBE", rs.getString("CHOICEDESCRIBE"));
			FM.setAttribute("CHOICESCRIPT", rs.getString("CHOICESCRIPT"));
			FM.setAttribute("ACTIONDESCRIBE", rs.getString("ACTIONDESCRIBE"));
			FM.setAttribute("ACTIONSCRIPT", rs.getString("ACTIONSCRIPT"));
			FM.setAttribute("POSTSCRIPT", rs.getString("POSTSCRIPT"));
			FM.setAttribute("ATTRIBUTE1", rs.getString("ATTRIBUTE1"));
			FM.setAttribute("ATTRIBUTE2", rs.getString("ATTRIBUTE2"));
			FM.setAttribute("ATTRIBUTE3", rs.getString("ATTRIBUTE3"));
			FM.setAttribute("ATTRIBUTE4", rs.getString("ATTRIBUTE4"));
			FM.setAttribute("ATTRIBUTE5", rs.getString("ATTRIBUTE5"));
			FM.setAttribute("ATTRIBUTE6", rs.getString("ATTRIBUTE6"));
			FM.setAttribute("ATTRIBUTE7", rs.getString("ATTRIBUTE7"));
			FM.setAttribute("ATTRIBUTE8", rs.getString("ATTRIBUTE8"));
			FM.setAttribute("ATTRIBUTE9", rs.getString("ATTRIBUTE9"));
			FM.setAttribute("ATTRIBUTE10", rs.getString("ATTRIBUTE10"));
			FM.setAttribute("AAENABLED", rs.getString("AAENABLED"));
			FM.setAttribute("AAPOINTINITSCRIPT", rs.getString("AAPOINTINITSCRIPT"));
			FM.setAttribute("AAPOINTCOMP", rs.getString("AAPOINTCOMP"));
			FM.setAttribute("AAPOINTCOMPURL", rs.getString("AAPOINTCOMPURL"));
			FM.setAttribute("STANDARDTIME1", rs.getString("STANDARDTIME1"));
			FM.setAttribute("STANDARDTIME2", rs.getString("STANDARDTIME2"));
			FM.setAttribute("COSTLOB", rs.getString("COSTLOB"));
			FM.setAttribute("STRIPS", rs.getString("STRIPS"));
			FM.setAttribute("CHECKLIST", rs.getString("CHECKLIST"));
			FM.setAttribute("DECISIONSCRIPT", rs.getString("DECISIONSCRIPT"));
			FM.setAttribute("RISKSCANRULE", rs.getString("RISKSCANRULE"));
			FM.setAttribute("INPUTUSER", rs.getString("INPUTUSER"));
			FM.setAttribute("INPUTTIME", rs.getString("INPUTTIME"));
			FM.setAttribute("UPDATEUSER", rs.getString("UPDATEUSER"));
			FM.setAttribute("UPDATETIME", rs.getString("UPDATETIME"));
			FM.setAttribute("BUTTONSET", rs.getString("BUTTONSET"));
			FM.setAttribute("REASONCODE", rs.getString("REASONCODE"));
			FM.setAttribute("OPINIONCODE", rs.getString("OPINIONCODE"));
		}
		// The statement behind rs is closed before rs is reassigned for the flow object query.
		rs.getStatement().close();
		InitMemoryData.setAttribute("FlowModel", FM);
		/************************************************************/
		//获取流程实例详情
		ScriptObject FO = new ScriptObject();
		sSql = "select * from FLOW_OBJECT where ObjectNo = '"+sObjectNo+"' and ObjectType='"+sObjectType+"'";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())
		{
			FO.setAttribute("OBJECTTYPE", rs.getString("OBJECTTYPE"));
			FO.setAttribute("OBJECTNO", rs.getString("OBJECTNO"));
			FO.setAttribute("PHASETYPE", rs.getString("PHASETYPE"));
			FO.setAttribute("APPLYTYPE", rs.getString("APPLYTYPE"));
			FO.setAttribute("FLOWNO", rs.getString("FLOWNO"));
			FO.setAttribute("FLOWNAME", rs.getString("FLOWNAME"));
			FO.setAttribute("PHASENO", rs.getString("PHASENO"));
			FO.setAttribute("PHASENAME", rs.getString("PHASENAME"));
			FO.setAttribute("OBJDESCRIBE", rs.getString("OBJDESCRIBE"));
			FO.setAttribute("OBJATTRIBUTE1", rs.getString("OBJATTRIBUTE1"));
			FO.setAttribute("OBJATTRIBUTE2", rs.getString("OBJATTRIBUTE2"));
			FO.setAttribute("OBJATTRIBUTE3", rs.getString("OBJATTRIBUTE3"));
			FO.setAttribute("OBJATTRIBUTE4", rs.getString("OBJATTRIBUTE4"));
			FO.setAttribute("OBJATTRIBUTE5", rs.getString("OBJATTRIBUTE5"));
			FO.setAttribute("ORGID", rs.getString("ORGID"));
			FO.setAttribute("ORGNAME", rs.getString("ORGNAME"));
			FO.setAttribute("USERID", rs.getString("USERID"));
			FO.setAttribute("USERNAME", rs.getString("USERNAME"));
			FO.setAttribute("INPUTDATE", rs.getString("INPUTDATE"));
			FO.setAttribute("ARCHIVETIME", rs.getString("ARCHIVETIME"));
		}
		else
		{
			// Unlike the task and model lookups, a missing flow object is fatal, and the message
			// carries the object number that was searched for.
			throw new Exception("初始化脚本场景出错：没有找到流程对象["+sObjectNo+"]");
		}
		rs.getStatement().close();
		InitMemoryData.setAttribute("FlowObject", FO);

		// The caller receives the pool holding only the Task, FlowModel and FlowObject keys set
		// above.
		return InitMemoryData;
	}
}
