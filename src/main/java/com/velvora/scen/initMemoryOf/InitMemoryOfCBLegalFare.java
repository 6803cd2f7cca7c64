/*
 * Loads a workflow task's scene into memory for scripts. run reads the FLOW_TASK row named by the
 * TaskNo attribute and overlays its choice from FLOW_OPINION. It then uses the flow and phase
 * numbers, and the object number and type, taken from that row to read FLOW_MODEL and FLOW_OBJECT.
 * Each row's columns are copied into its own ScriptObject, and the three objects are returned in
 * one ASValuePool under the keys Task, FlowModel and FlowObject. The task query must run first
 * because the later lookups are keyed on what it returns, and every value passes through quote
 * before it is spliced into SQL text.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.ScriptObject;

/**
 * Bizlet run under a caller's Transaction; its inputs are the TaskNo and CurUserID attributes set
 * on it before run is called.
 */
public class InitMemoryOfCBLegalFare extends Bizlet {

	/**
	 * Returns the pool of three scene objects, or throws when TaskNo is absent or no FLOW_OBJECT
	 * row matches the task's object; the same Transaction serves all four queries.
	 */
	@Override
	public Object run(Transaction tx) throws Exception {
		ASValuePool vp = new ASValuePool();
		String taskNo  = (String) this.getAttribute("TaskNo");
		String userId  = (String) this.getAttribute("CurUserID");
		
		ASResultSet rs = null;
		// flowNo and phaseNo start empty and objectNo and objectType start null; they keep these
		// values when no FLOW_TASK row exists, and go into the later queries as they are.
		String objectNo = null, objectType = null, flowNo = "", phaseNo = "", phaseType = "";
		
		// Checked before any query, so a missing TaskNo never reaches the database.
		if(taskNo == null) throw new Exception("初始化场景时出错：没有接收到参数TaskNo");
	
		//Task对象
		ScriptObject task = new ScriptObject();
		rs = tx.getASResultSet("select * from FLOW_TASK where SerialNo = '" + quote(taskNo) + "' ");
		// Only the first matching row is read; when there is none, task stays empty apart from
		// CURUSERID, yet is still stored under Task.
		if(rs.next()){
			//流程任务基本信息
			task.setAttribute("SERIALNO", 	rs.getString("SERIALNO"));	//流水
			objectNo =							rs.getString("OBJECTNO");	//对象编号
			task.setAttribute("OBJECTNO", objectNo);					//对象编号
			objectType =					rs.getString("OBJECTTYPE");			//对象类型
			task.setAttribute("OBJECTTYPE", objectType);			//对象类型
			task.setAttribute("RELATIVESERIALNO", 	rs.getString("RELATIVESERIALNO"));	//关联流水号
			flowNo = 							rs.getString("FLOWNO");				//流程编号
			task.setAttribute("FLOWNO", flowNo);				//流程编号
			task.setAttribute("FLOWNAME", 	rs.getString("FLOWNAME"));			//流程名称
			phaseNo = 							rs.getString("PHASENO");			//阶段编号
			task.setAttribute("PHASENO", phaseNo);					//阶段编号
			task.setAttribute("PHASENAME", rs.getString("PHASENAME"));		//阶段名称
			phaseType=							rs.getString("PHASETYPE");			//阶段类型
			task.setAttribute("PHASETYPE", 		phaseType);		//阶段类型		
			task.setAttribute("APPLYTYPE", rs.getString("APPLYTYPE"));		//申请类型

			task.setAttribute("USERID", rs.getString("USERID"));		//任务给谁做的
			task.setAttribute("USERNAME", 	rs.getString("USERNAME"));	//任务处理人
			task.setAttribute("ORGID", rs.getString("ORGID"));			//任务所属机构
			task.setAttribute("ORGNAME", 	rs.getString("ORGNAME"));		//任务所属机构

			task.setAttribute("BEGINTIME", 		rs.getString("BEGINTIME"));			//任务开始时间
			task.setAttribute("ENDTIME", 		rs.getString("ENDTIME"));			//任务结束时间
			//意见
			task.setAttribute("PHASECHOICE", 	rs.getString("PHASECHOICE"));			//意见
			task.setAttribute("PHASEACTION", 		rs.getString("PHASEACTION"));			//意见
			task.setAttribute("PHASEOPINION", 		rs.getString("PHASEOPINION"));			//意见
			task.setAttribute("PHASEOPINION1", 		rs.getString("PHASEOPINION1"));			//意见
			task.setAttribute("PHASEOPINION2", 		rs.getString("PHASEOPINION2"));			//意见
			task.setAttribute("PHASEOPINION3", 		rs.getString("PHASEOPINION3"));			//意见
			task.setAttribute("PHASEOPINION4", 		rs.getString("PHASEOPINION4"));			//意见

			
			//清单、决策
			task.setAttribute("CheckListResult", rs.getString("CheckListResult"));			//清单
			task.setAttribute("AutoDecision", rs.getString("AutoDecision"));			//决策
			task.setAttribute("RiskScanResult", rs.getString("RiskScanResult"));			//风险扫描
		}
		// Closes the statement before rs is reassigned; each later query repeats this step so no
		// statement is left open on the transaction.
		rs.getStatement().close();

		//Opinion
		rs = tx.getASResultSet("select * from FLOW_OPINION where SerialNo = '" + quote(taskNo) + "' ");
		if(rs.next()){
			// A FLOW_OPINION row with the same serial number overwrites the PHASECHOICE copied
			// from FLOW_TASK, so the opinion's choice wins when both exist.
			task.setAttribute("PHASECHOICE", rs.getString("PHASECHOICE"));			//选择

		}
		rs.getStatement().close();

		// Set after both reads, so neither row can replace the caller's user id.
		task.setAttribute("CURUSERID", userId);

		vp.setAttribute("Task",task);

		////FlowModel对象
		ScriptObject flowModel = new ScriptObject();
		// Keyed on the flow and phase numbers from the task row; without a task row both are empty
		// strings, so the query matches FlowNo='' and PhaseNo=''.
		rs = tx.getASResultSet("select * from FLOW_MODEL where FlowNo = '" + quote(flowNo) + "' and PhaseNo='"+quote(phaseNo)+"'");
		// When no phase definition matches, flowModel stays empty but is still stored; no error is
		// raised here, unlike the FLOW_OBJECT lookup.
		if(rs.next()){
			flowModel.setAttribute("PHASETYPE", 		rs.getString("PHASETYPE"));			//阶段类型 
			flowModel.setAttribute("PHASENAME", 		rs.getString("PHASENAME"));			//阶段名称
			flowModel.setAttribute("PHASEDESCRIBE", 		rs.getString("PHASEDESCRIBE"));			//阶段描述
			flowModel.setAttribute("PHASEATTRIBUTE", 		rs.getString("PHASEATTRIBUTE"));			//阶段属性
			flowModel.setAttribute("PRESCRIPT", 		rs.getString("PRESCRIPT"));			//阶段前处理
			flowModel.setAttribute("INITSCRIPT", 		rs.getString("INITSCRIPT"));			//阶段初始化
			flowModel.setAttribute("CHOICEDESCRIBE", 		rs.getString("CHOICEDESCRIBE"));			//阶段选择描述
			flowModel.setAttribute("CHOICESCRIPT", 		rs.getString("CHOICESCRIPT"));			//阶段选择
			flowModel.setAttribute("ACTIONDESCRIBE", 		rs.getString("ACTIONDESCRIBE"));			//阶段处置说明
			flowModel.setAttribute("ACTIONSCRIPT", 		rs.getString("ACTIONSCRIPT"));			//阶段处置
			flowModel.setAttribute("POSTSCRIPT", 		rs.getString("POSTSCRIPT"));			//阶段后处理
			flowModel.setAttribute("ATTRIBUTE1", 		rs.getString("ATTRIBUTE1"));			//扩展属性
			flowModel.setAttribute("ATTRIBUTE2", 		rs.getString("ATTRIBUTE2"));			//扩展属性
			flowModel.setAttribute("ATTRIBUTE3", 		rs.getString("ATTRIBUTE3"));			//扩展属性
			flowModel.setAttribute("ATTRIBUTE4", 		rs.getString("ATTRIBUTE4"));			//扩展属性
			flowModel.setAttribute("ATTRIBUTE5", 		rs.getString("ATTRIBUTE5"));			//扩展属性
			flowModel.setAttribute("ATTRIBUTE6", 		rs.getString("ATTRIBUTE6"));			//扩展属性
			flowModel.setAttribute("ATTRIBUTE7", 		rs.getString("ATTRIBUTE7"));			//扩展属性
			flowModel.setAttribute("ATTRIBUTE8", 		rs.getString("ATTRIBUTE8"));			//扩展属性
			flowModel.setAttribute("ATTRIBUTE9", 		rs.getString("ATTRIBUTE9"));			//扩展属性
			flowModel.setAttribute("ATTRIBUTE10", 		rs.getString("ATTRIBUTE10"));			//扩展属性
			flowModel.setAttribute("AAENABLED", 		rs.getString("AAENABLED"));			//当前活动是否生效
			flowModel.setAttribute("AAPOINTINITSCRIPT", 	rs.getString("AAPOINTINITSCRIPT"));			//挂接初始化的活动
			flowModel.setAttribute("AAPOINTCOMP", 		rs.getString("AAPOINTCOMP"));			//挂接活动部件
			flowModel.setAttribute("AAPOINTCOMPURL", 		rs.getString("AAPOINTCOMPURL"));			//挂接活动部件连接
			flowModel.setAttribute("STANDARDTIME1", 		rs.getString("STANDARDTIME1"));			//审批标准时间（日）
			flowModel.setAttribute("STANDARDTIME2", 		rs.getString("STANDARDTIME2"));			//审批标准时间（小时）
			flowModel.setAttribute("COSTLOB", 		rs.getString("COSTLOB"));			//成本中心
			flowModel.setAttribute("STRIPS", 		rs.getString("STRIPS"));			//审批说明
			flowModel.setAttribute("CHECKLIST", 		rs.getString("CHECKLIST"));			//审批检查单
			flowModel.setAttribute("DECISIONSCRIPT", 		rs.getString("DECISIONSCRIPT"));			//审批决策
			flowModel.setAttribute("RISKSCANRULE", 		rs.getString("RISKSCANRULE"));			//风险扫描规则
			flowModel.setAttribute("INPUTUSER", 		rs.getString("INPUTUSER"));			//登记人
			flowModel.setAttribute("INPUTTIME", 		rs.getString("INPUTTIME"));			//登记时间
			flowModel.setAttribute("UPDATEUSER", 		rs.getString("UPDATEUSER"));			//更新人
			flowModel.setAttribute("UPDATETIME", 		rs.getString("UPDATETIME"));			//更新时间
			flowModel.setAttribute("BUTTONSET", 		rs.getString("BUTTONSET"));			//按扭集
			flowModel.setAttribute("REASONCODE", 		rs.getString("REASONCODE"));			//选择原因集
			flowModel.setAttribute("OPINIONCODE", 		rs.getString("OPINIONCODE"));			//审批意见集

		}
		rs.getStatement().close();
		
		vp.setAttribute("FlowModel",flowModel);
		
		////FlowObject对象
		ScriptObject flowObject = new ScriptObject();
		// quote returns null for a null objectNo or objectType, and string concatenation then
		// writes the text null between the quotes.
		rs = tx.getASResultSet("select * from FLOW_OBJECT where ObjectNo = '" + quote(objectNo) + "' and ObjectType='"+quote(objectType)+"'");
		if(rs.next()){
			flowObject.setAttribute("OBJECTTYPE", 		rs.getString("OBJECTTYPE"));			//对象类型
			flowObject.setAttribute("OBJECTNO", 		rs.getString("OBJECTNO"));			//对象编号
			flowObject.setAttribute("PHASETYPE", 		rs.getString("PHASETYPE"));			//阶段类型
			flowObject.setAttribute("APPLYTYPE", 		rs.getString("APPLYTYPE"));			//申请类型
			flowObject.setAttribute("FLOWNO", 		rs.getString("FLOWNO"));			//流程编号
			flowObject.setAttribute("FLOWNAME", 		rs.getString("FLOWNAME"));			//流程名称
			flowObject.setAttribute("PHASENO", 		rs.getString("PHASENO"));			//阶段编号
			flowObject.setAttribute("PHASENAME", 		rs.getString("PHASENAME"));			//阶段名称
			flowObject.setAttribute("OBJDESCRIBE", 		rs.getString("OBJDESCRIBE"));			//对象描述
			flowObject.setAttribute("OBJATTRIBUTE1", 		rs.getString("OBJATTRIBUTE1"));			//对象属性1
			flowObject.setAttribute("OBJATTRIBUTE2", 		rs.getString("OBJATTRIBUTE2"));			//对象属性2
			flowObject.setAttribute("OBJATTRIBUTE3", 		rs.getString("OBJATTRIBUTE3"));			//对象属性3
			flowObject.setAttribute("OBJATTRIBUTE4", 		rs.getString("OBJATTRIBUTE4"));			//对象属性4
			flowObject.setAttribute("OBJATTRIBUTE5", 		rs.getString("OBJATTRIBUTE5"));			//对象属性5
			flowObject.setAttribute("ORGID", 		rs.getString("ORGID"));			//业务所属机构
			flowObject.setAttribute("ORGNAME", rs.getString("ORGNAME"));			//业务所属机构
			flowObject.setAttribute("USERID", 		rs.getString("USERID"));			//登记人
			flowObject.setAttribute("USERNAME", 		rs.getString("USERNAME"));			//登记人
			flowObject.setAttribute("INPUTDATE", rs.getString("INPUTDATE"));			//登记时间
			flowObject.setAttribute("ARCHIVETIME", 		rs.getString("ARCHIVETIME"));			//归档时间
		} else {
			// A missing flow object is the only lookup that aborts the scene; the Task and
			// FlowModel already put in vp are lost with it, because vp is only returned on
			// success.
			throw new Exception("初始化脚本场景出错：没有找到流程对象["+objectNo+"]");
		}
		rs.getStatement().close();

		vp.setAttribute("FlowObject",flowObject);

		// Callers read the three objects back by the keys Task, FlowModel and FlowObject.
		return vp;
	}

	//SQL字符串字面量转义：单引号加倍，null原样返回
	private static String quote(String value) {
		// Doubles each single quote so the value stays inside its SQL literal, e.g. A'B becomes
		// A''B; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
