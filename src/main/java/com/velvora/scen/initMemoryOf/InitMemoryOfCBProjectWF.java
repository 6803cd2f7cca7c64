/*
 * Loads one workflow task, chosen by the TaskNo attribute, and the records tied to it, then
 * returns them together in one value pool. The task row supplies the flow number, phase number,
 * object number and object type that key the later model, flow object and apply queries, so the
 * task query has to run first. Opinion data with the same serial number is laid over the task
 * object. A missing TaskNo or a missing flow object row ends the run with an exception.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.ScriptObject;

/**
 * 初始化支持场景：对公项目流程<br>
 * 生成的内存对象包括：<br>
 * 
 * <blockquote> 说明流程阶段、历史等公共且确定的一些对象 	 Task,FlowModel,FlowObject,FlowOpinion,Apply
 * </blockquote>
 */
public class InitMemoryOfCBProjectWF extends Bizlet {

	/**
	 * Returns a pool holding five entries under the keys Task, FlowModel, FlowObject, FlowOpinion
	 * and Apply; each query's statement is closed before the next result set is opened.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		ASValuePool BACV = new ASValuePool();
		String lv_TaskNo = (String)this.getAttribute("TaskNo");		//流程任务流水号
		String lv_CurUserID = (String)this.getAttribute("CurUserID");
		
		// These start as null or empty and are filled only when a FLOW_TASK row is found; with no
		// row, the model query matches FlowNo and PhaseNo against empty strings.
		String lv_objectNo = null;
		String lv_objectType = null;
		String lv_FlowNo = "";
		String lv_PhaseNo = "";
		ASResultSet rs = null;
		String sSql = null;							//--运行时的Sql语句
		
		// TaskNo is checked, but CurUserID is not and may be stored as null on the task object.
		if (lv_TaskNo == null)
			throw new Exception("初始化场景时出错：没有接收到参数TaskNo");	
		//得到当前的时间日期信息
		String lv_CurDate = Sqlca.getString("SELECT curdeductdate from ploan_setup");

		//====================获取TASK对象====================
		ScriptObject bo = new ScriptObject();
		sSql = "select * "+
							"from FLOW_TASK where SerialNo = '"+escapeSql(lv_TaskNo)+"' ";
		rs = Sqlca.getASResultSet(sSql);
		// Only the first matching row is read, so SerialNo is expected to be unique in FLOW_TASK.
		if (rs.next()) {
			bo.setAttribute("SERIALNO", rs.getString("SERIALNO"));
			lv_objectNo = rs.getString("OBJECTNO");
			bo.setAttribute("OBJECTNO", lv_objectNo);
			lv_objectType = rs.getString("OBJECTTYPE");
			bo.setAttribute("OBJECTTYPE", lv_objectType);
			bo.setAttribute("RELATIVESERIALNO", rs.getString("RELATIVESERIALNO"));
			lv_FlowNo = rs.getString("FLOWNO");
			bo.setAttribute("FLOWNO", lv_FlowNo);
			bo.setAttribute("FLOWNAME", rs.getString("FLOWNAME"));
			lv_PhaseNo = rs.getString("PHASENO");
			bo.setAttribute("PHASENO", lv_PhaseNo);
			bo.setAttribute("PHASENAME", rs.getString("PHASENAME"));
			bo.setAttribute("PHASETYPE", rs.getString("PHASETYPE"));
			bo.setAttribute("APPLYTYPE", rs.getString("APPLYTYPE"));
			bo.setAttribute("USERID", rs.getString("USERID"));
			bo.setAttribute("USERNAME", rs.getString("USERNAME"));
			bo.setAttribute("ORGID", rs.getString("ORGID"));
			bo.setAttribute("ORGNAME", rs.getString("ORGNAME"));
			bo.setAttribute("BEGINTIME", rs.getString("BEGINTIME"));
			bo.setAttribute("ENDTIME", rs.getString("ENDTIME"));
			bo.setAttribute("PHASECHOICE", rs.getString("PHASECHOICE"));
			bo.setAttribute("PHASEACTION", rs.getString("PHASEACTION"));
			bo.setAttribute("PHASEOPINION", rs.getString("PHASEOPINION"));
			bo.setAttribute("PHASEOPINION1", rs.getString("PHASEOPINION1"));
			bo.setAttribute("PHASEOPINION2", rs.getString("PHASEOPINION2"));
			bo.setAttribute("PHASEOPINION3", rs.getString("PHASEOPINION3"));
			bo.setAttribute("PHASEOPINION4", rs.getString("PHASEOPINION4"));
			bo.setAttribute("CheckListResult", rs.getString("CheckListResult"));
			bo.setAttribute("AutoDecision", rs.getString("AutoDecision"));
			bo.setAttribute("RiskScanResult", rs.getString("RiskScanResult"));
			// These defaults make sure CONDITIONFLAG3 and BusinessSum exist on a found task even
			// when no opinion row overrides them below.
			bo.setAttribute("CONDITIONFLAG3", "");	//默认值附条件审批情况
			bo.setAttribute("BusinessSum", "0");	//默认值
		}
		rs.getStatement().close();
		
		// The opinion table is keyed by the task serial number, so an opinion row belongs to this
		// task and its values replace the ones just copied.
		sSql = "select * "+
							"from FLOW_OPINION where SerialNo = '"+escapeSql(lv_TaskNo)+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if (rs.next()) {
			double BusinessSum=DataConvert.toDouble(rs.getString("ENGINECALSUMUP"));
			double EngineCalSumDown = DataConvert.toDouble(rs.getString("ENGINECALSUMDOWN"));
			BusinessSum=DataConvert.toDouble(rs.getString("BUSINESSSUM"));
			// A PHASECHOICE from the opinion row takes precedence over the one from FLOW_TASK, for
			// example when the task row and the opinion row hold different choices.
			bo.setAttribute("PHASECHOICE", rs.getString("PHASECHOICE"));
			bo.setAttribute("CONDITIONFLAG3", DataConvert.toString(rs.getString("CONDITIONFLAG3")));
			// The raw BUSINESSSUM string is stored, not the converted double, so "0" remains only
			// when no opinion row exists.
			bo.setAttribute("BusinessSum", rs.getString("BUSINESSSUM"));
		}
		rs.getStatement().close();
		
		// Set after both queries, so the current user id is always on the Task object, even when
		// no task row was found.
		bo.setAttribute("CURUSERID", lv_CurUserID);
		
		BACV.setAttribute("Task", bo);
		//==================获取模型================
		bo = new ScriptObject();
		// The model row is matched on the pair of flow number and phase number taken from the
		// task, which places the task at one phase of one flow.
		sSql = "select * from FLOW_MODEL where FlowNo = '"+escapeSql(lv_FlowNo)+"' "+	
		 		"and PhaseNo='"+escapeSql(lv_PhaseNo)+"'";
		rs = Sqlca.getASResultSet(sSql);
		// When no model row matches, an empty FlowModel object is still stored rather than an
		// error being raised.
		if (rs.next()) {
			bo.setAttribute("PHASETYPE", rs.getString("PHASETYPE"));	
			bo.setAttribute("PHASENAME", rs.getString("PHASENAME"));	
			bo.setAttribute("PHASEDESCRIBE", rs.getString("PHASEDESCRIBE"));	
			bo.setAttribute("PHASEATTRIBUTE", rs.getString("PHASEATTRIBUTE"));	
			bo.setAttribute("PRESCRIPT", rs.getString("PRESCRIPT"));
			bo.setAttribute("INITSCRIPT", rs.getString("INITSCRIPT"));	
			bo.setAttribute("CHOICEDESCRIBE", rs.getString("CHOICEDESCRIBE"));	
			bo.setAttribute("CHOICESCRIPT", rs.getString("CHOICESCRIPT"));	
			bo.setAttribute("ACTIONDESCRIBE", rs.getString("ACTIONDESCRIBE"));	
			bo.setAttribute("ACTIONSCRIPT", rs.getString("ACTIONSCRIPT"));
			bo.setAttribute("POSTSCRIPT", rs.getString("POSTSCRIPT"));
			
			bo.setAttribute("ATTRIBUTE1", rs.getString("ATTRIBUTE1"));	
			bo.setAttribute("ATTRIBUTE2", rs.getString("ATTRIBUTE2"));	
			bo.setAttribute("ATTRIBUTE3", rs.getString("ATTRIBUTE3"));	
			bo.setAttribute("ATTRIBUTE4", rs.getString("ATTRIBUTE4"));	
			bo.setAttribute("ATTRIBUTE5", rs.getString("ATTRIBUTE5"));	
			bo.setAttribute("ATTRIBUTE6", rs.getString("ATTRIBUTE6"));	
			bo.setAttribute("ATTRIBUTE7", rs.getString("ATTRIBUTE7"));	
			bo.setAttribute("ATTRIBUTE8", rs.getString("ATTRIBUTE8"));	
			bo.setAttribute("ATTRIBUTE9", rs.getString("ATTRIBUTE9"));	
			bo.setAttribute("ATTRIBUTE10", rs.getString("ATTRIBUTE10"));	

			bo.setAttribute("AAENABLED", rs.getString("AAENABLED"));	
			bo.setAttribute("AAPOINTINITSCRIPT", rs.getString("AAPOINTINITSCRIPT"));	
			bo.setAttribute("AAPOINTCOMP", rs.getString("AAPOINTCOMP"));	
			bo.setAttribute("AAPOINTCOMPURL", rs.getString("AAPOINTCOMPURL"));
			
			bo.setAttribute("STANDARDTIME1", rs.getString("STANDARDTIME1"));	
			bo.setAttribute("STANDARDTIME2", rs.getString("STANDARDTIME2"));
			bo.setAttribute("COSTLOB", rs.getString("COSTLOB"));	
			bo.setAttribute("STRIPS", rs.getString("STRIPS"));	
			bo.setAttribute("CHECKLIST", rs.getString("CHECKLIST"));	
			bo.setAttribute("DECISIONSCRIPT", rs.getString("DECISIONSCRIPT"));	
			bo.setAttribute("RISKSCANRULE", rs.getString("RISKSCANRULE"));
			
			bo.setAttribute("INPUTUSER", rs.getString("INPUTUSER"));	
			bo.setAttribute("INPUTTIME", rs.getString("INPUTTIME"));	
			bo.setAttribute("UPDATEUSER", rs.getString("UPDATEUSER"));	
			bo.setAttribute("UPDATETIME", rs.getString("UPDATETIME"));
			
			bo.setAttribute("BUTTONSET", rs.getString("BUTTONSET"));	
			bo.setAttribute("REASONCODE", rs.getString("REASONCODE"));	
			bo.setAttribute("OPINIONCODE", rs.getString("OPINIONCODE"));		
		}
		rs.getStatement().close();
		BACV.setAttribute("FlowModel", bo);
		
		//================获取FlowObject信息===========
		bo = new ScriptObject();
		// The flow object is matched on object number and object type together, both from the task
		// row.
		sSql = "select * from FLOW_OBJECT where ObjectNo = '"+escapeSql(lv_objectNo)+"' and ObjectType='"+escapeSql(lv_objectType)+"'";
		rs = Sqlca.getASResultSet(sSql);
		if (rs.next()) {
			bo.setAttribute("OBJECTTYPE", rs.getString("OBJECTTYPE"));	
			bo.setAttribute("OBJECTNO", rs.getString("OBJECTNO"));	
			bo.setAttribute("PHASETYPE", rs.getString("PHASETYPE"));	
			bo.setAttribute("APPLYTYPE", rs.getString("APPLYTYPE"));	
			bo.setAttribute("FLOWNO", rs.getString("FLOWNO"));	
			bo.setAttribute("FLOWNAME", rs.getString("FLOWNAME"));	
			bo.setAttribute("PHASENO", rs.getString("PHASENO"));	
			bo.setAttribute("PHASENAME", rs.getString("PHASENAME"));	
			bo.setAttribute("OBJDESCRIBE", rs.getString("OBJDESCRIBE"));	
			bo.setAttribute("OBJATTRIBUTE1", rs.getString("OBJATTRIBUTE1"));
			bo.setAttribute("OBJATTRIBUTE2", rs.getString("OBJATTRIBUTE2"));
			bo.setAttribute("OBJATTRIBUTE3", rs.getString("OBJATTRIBUTE3"));
			bo.setAttribute("OBJATTRIBUTE4", rs.getString("OBJATTRIBUTE4"));
			bo.setAttribute("OBJATTRIBUTE5", rs.getString("OBJATTRIBUTE5"));
			bo.setAttribute("ORGID", rs.getString("ORGID"));	
			bo.setAttribute("ORGNAME", rs.getString("ORGNAME"));	
			bo.setAttribute("USERID", rs.getString("USERID"));	
			bo.setAttribute("USERNAME", rs.getString("USERNAME"));	
			bo.setAttribute("INPUTDATE", rs.getString("INPUTDATE"));	
			bo.setAttribute("ARCHIVETIME", rs.getString("ARCHIVETIME"));	
		}else{

			// Unlike the task and model lookups, a missing flow object is treated as fatal, and no
			// pool is returned.
			throw new Exception("初始化脚本场景出错：没有找到流程对象["+lv_objectNo+"]");
		}
		rs.getStatement().close();
		BACV.setAttribute("FlowObject", bo);
		//==================获取FLOW_OPINION===============
		sSql=" select * from FLOW_OPINION where SerialNo = '"+escapeSql(lv_TaskNo)+"'";
		// The same opinion query runs again here, handing the whole row to
		// InitMemoryUnit.creditASValuePool with false as its third argument, so that scripts can
		// read every column and not only the three copied onto Task.
		BACV.setAttribute("FlowOpinion", InitMemoryUnit.creditASValuePool(Sqlca, sSql,false));
		//==================PROJECT_APPLY===============
		sSql=" select * from PROJECT_APPLY where SerialNo = '"+escapeSql(lv_objectNo)+"'";
		// The apply record is looked up by the task's object number used as the PROJECT_APPLY
		// serial number.
		BACV.setAttribute("Apply", InitMemoryUnit.creditASValuePool(Sqlca, sSql,false));
		return BACV;
	}

	//转义单引号，防止拼接进SQL的值破坏语句
	private static String escapeSql(String value) {
		// Doubling each single quote keeps a value such as O'Brien as one literal, O''Brien; null
		// passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
