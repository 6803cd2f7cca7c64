/*
 * Builds the context pool for a workflow task scenario from the TaskNo attribute. It reads the
 * FLOW_TASK row into a Task object, lets a FLOW_OPINION row override its phase choice, then loads
 * the FLOW_MODEL row for the task's flow and phase and the FLOW_OBJECT row for the task's object.
 * These are stored under Task, FlowModel and FlowObject, and a DHBackApply business object for the
 * object number is stored under CALL. The queries must run in this order because each later one is
 * keyed by values taken from the task row.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.bizobj.BizObjectFactory;
import com.velvora.biz.bizobj.IBizObject;
import com.velvora.script.ScriptObject;

public class InitMemoryOfCBCheckWF extends Bizlet {
    @Override
    public Object run(Transaction Sqlca) throws Exception {
	    // 收集参数并校验
	    ASValuePool backMem = new ASValuePool();
	     
	    // TaskNo is required, but CurUserID is not checked and may be null when it is copied into
	    // Task as CURUSERID.
	    String sTaskNo = (String) this.getAttribute("TaskNo");
	    String CurUserID = (String) this.getAttribute("CurUserID");
	    
	    //初始化流程任务属性
	    String sFlowNo  = "";
	    String sPhaseNo = "";
	    String sPhaseType = null;
	    String sObjectNo = null;
		String sObjectType = null;
	    
	    // Only null is rejected here; an empty TaskNo passes this check and simply matches no task
	    // row.
	    if(sTaskNo==null) throw new Exception("初始化场景时出错：没有接收到参数TaskNo");
		
	    //根据流程任务号获取该流程任务的属性
	    ScriptObject oTask = new ScriptObject();
	    // Only the first matching row is read; with no row, oTask stays empty and the locals keep
	    // their initial values for the later queries.
	    ASResultSet rs = Sqlca.getASResultSet("select * from FLOW_TASK where SerialNo = '"+escapeSql(sTaskNo)+"' ");
		if(rs.next()){
			oTask.setAttribute("SERIALNO", rs.getString("SERIALNO"));
		    sObjectNo = rs.getString("OBJECTNO");
		    oTask.setAttribute("OBJECTNO", sObjectNo);
		    sObjectType = rs.getString("OBJECTTYPE");
		    oTask.setAttribute("OBJECTTYPE", sObjectType);
		    oTask.setAttribute("RELATIVESERIALNO", rs.getString("RELATIVESERIALNO"));
		    sFlowNo = rs.getString("FLOWNO");
		    oTask.setAttribute("FLOWNO", sFlowNo);
		    oTask.setAttribute("FLOWNAME", rs.getString("FLOWNAME"));
		    sPhaseNo = rs.getString("PHASENO");
		    oTask.setAttribute("PHASENO", sPhaseNo);
		    oTask.setAttribute("PHASENAME", rs.getString("PHASENAME"));
		    sPhaseType = rs.getString("PHASETYPE");
		    oTask.setAttribute("PHASETYPE", sPhaseType);
		    oTask.setAttribute("APPLYTYPE", rs.getString("APPLYTYPE"));
		    oTask.setAttribute("USERID", rs.getString("USERID"));
		    oTask.setAttribute("USERNAME", rs.getString("USERNAME"));
		    oTask.setAttribute("ORGID", rs.getString("ORGID"));
		    oTask.setAttribute("ORGNAME", rs.getString("ORGNAME"));
		    oTask.setAttribute("BEGINTIME", rs.getString("BEGINTIME"));
		    oTask.setAttribute("ENDTIME", rs.getString("ENDTIME"));
		    oTask.setAttribute("PHASECHOICE", rs.getString("PHASECHOICE"));
		    oTask.setAttribute("PHASEACTION", rs.getString("PHASEACTION"));
		    oTask.setAttribute("PHASEOPINION", rs.getString("PHASEOPINION"));
		    oTask.setAttribute("PHASEOPINION1", rs.getString("PHASEOPINION1"));
		    oTask.setAttribute("PHASEOPINION2", rs.getString("PHASEOPINION2"));
		    oTask.setAttribute("PHASEOPINION3", rs.getString("PHASEOPINION3"));
		    oTask.setAttribute("PHASEOPINION4", rs.getString("PHASEOPINION4"));
		    // These three keys keep the mixed-case spelling of their columns, unlike the
		    // upper-case keys above, so readers of Task must use the same spelling.
		    oTask.setAttribute("CheckListResult", rs.getString("CheckListResult"));
		    oTask.setAttribute("AutoDecision", rs.getString("AutoDecision"));
		    oTask.setAttribute("RiskScanResult", rs.getString("RiskScanResult"));
		}
		// Closing the statement releases this result set before rs is reassigned to the next
		// query.
		rs.getStatement().close();
		
		//获取当前任务结论
		rs = Sqlca.getASResultSet("select * from FLOW_OPINION where SerialNo = '"+escapeSql(sTaskNo)+"' ");
		if(rs.next()){
			oTask.setAttribute("PHASECHOICE", rs.getString("PHASECHOICE"));
		}
		rs.getStatement().close();
		
		// This is set whether or not a task row was found.
		oTask.setAttribute("CURUSERID", CurUserID);
		
		backMem.setAttribute("Task", oTask);
		
		//获取流程模型信息。
		ScriptObject oFlowModel = new ScriptObject();
		// When no model row matches the flow and phase, for example when both are still empty,
		// FlowModel is stored empty and no error is raised.
		rs = Sqlca.getASResultSet("select * from FLOW_MODEL where FlowNo = '"+escapeSql(sFlowNo)+"' and PhaseNo='"+escapeSql(sPhaseNo)+"'");
		if(rs.next()){
			
			oFlowModel.setAttribute("PHASETYPE", rs.getString("PHASETYPE"));
			oFlowModel.setAttribute("PHASENAME", rs.getString("PHASENAME"));
			oFlowModel.setAttribute("PHASEDESCRIBE", rs.getString("PHASEDESCRIBE"));
			oFlowModel.setAttribute("PHASEATTRIBUTE", rs.getString("PHASEATTRIBUTE"));
			oFlowModel.setAttribute("PRESCRIPT", rs.getString("PRESCRIPT"));
			oFlowModel.setAttribute("INITSCRIPT", rs.getString("INITSCRIPT"));
			oFlowModel.setAttribute("CHOICEDESCRIBE", rs.getString("CHOICEDESCRIBE"));
			oFlowModel.setAttribute("CHOICESCRIPT", rs.getString("CHOICESCRIPT"));
			oFlowModel.setAttribute("ACTIONDESCRIBE", rs.getString("ACTIONDESCRIBE"));
			oFlowModel.setAttribute("ACTIONSCRIPT", rs.getString("ACTIONSCRIPT"));
			oFlowModel.setAttribute("POSTSCRIPT", rs.getString("POSTSCRIPT"));
			oFlowModel.setAttribute("ATTRIBUTE1", rs.getString("ATTRIBUTE1"));
			oFlowModel.setAttribute("ATTRIBUTE2", rs.getString("ATTRIBUTE2"));
			oFlowModel.setAttribute("ATTRIBUTE3", rs.getString("ATTRIBUTE3"));
			oFlowModel.setAttribute("ATTRIBUTE4", rs.getString("ATTRIBUTE4"));
			oFlowModel.setAttribute("ATTRIBUTE5", rs.getString("ATTRIBUTE5"));
			oFlowModel.setAttribute("ATTRIBUTE6", rs.getString("ATTRIBUTE6"));
			oFlowModel.setAttribute("ATTRIBUTE7", rs.getString("ATTRIBUTE7"));
			oFlowModel.setAttribute("ATTRIBUTE8", rs.getString("ATTRIBUTE8"));
			oFlowModel.setAttribute("ATTRIBUTE9", rs.getString("ATTRIBUTE9"));
			oFlowModel.setAttribute("ATTRIBUTE10", rs.getString("ATTRIBUTE10"));
			oFlowModel.setAttribute("AAENABLED", rs.getString("AAENABLED"));
			oFlowModel.setAttribute("AAPOINTINITSCRIPT", rs.getString("AAPOINTINITSCRIPT"));
			oFlowModel.setAttribute("AAPOINTCOMP", rs.getString("AAPOINTCOMP"));
			oFlowModel.setAttribute("AAPOINTCOMPURL", rs.getString("AAPOINTCOMPURL"));
			oFlowModel.setAttribute("STANDARDTIME1", rs.getString("STANDARDTIME1"));
			oFlowModel.setAttribute("STANDARDTIME2", rs.getString("STANDARDTIME2"));
			oFlowModel.setAttribute("COSTLOB", rs.getString("COSTLOB"));
			oFlowModel.setAttribute("STRIPS", rs.getString("STRIPS"));
			oFlowModel.setAttribute("CHECKLIST", rs.getString("CHECKLIST"));
			oFlowModel.setAttribute("DECISIONSCRIPT", rs.getString("DECISIONSCRIPT"));
			oFlowModel.setAttribute("RISKSCANRULE", rs.getString("RISKSCANRULE"));
			oFlowModel.setAttribute("INPUTUSER", rs.getString("INPUTUSER"));
			oFlowModel.setAttribute("INPUTTIME", rs.getString("INPUTTIME"));
			oFlowModel.setAttribute("UPDATEUSER", rs.getString("UPDATEUSER"));
			oFlowModel.setAttribute("UPDATETIME", rs.getString("UPDATETIME"));
			oFlowModel.setAttribute("BUTTONSET", rs.getString("BUTTONSET"));
			oFlowModel.setAttribute("REASONCODE", rs.getString("REASONCODE"));
			oFlowModel.setAttribute("OPINIONCODE", rs.getString("OPINIONCODE"));
		}
		rs.getStatement().close();
		// 将流程模型存入上下文
		backMem.setAttribute("FlowModel", oFlowModel);
		
        //获取流程对象信息。
		ScriptObject oFlowObject = new ScriptObject();
		// A null key concatenates as the text null, so a missing task row normally leads to no
		// match here and to the exception below.
		rs = Sqlca.getASResultSet("select * from FLOW_OBJECT where ObjectNo = '"+escapeSql(sObjectNo)+"' and ObjectType='"+escapeSql(sObjectType)+"'");
		if(rs.next()){
			oFlowObject.setAttribute("OBJECTTYPE", rs.getString("OBJECTTYPE"));
			oFlowObject.setAttribute("OBJECTNO", rs.getString("OBJECTNO"));
			oFlowObject.setAttribute("PHASETYPE", rs.getString("PHASETYPE"));
			oFlowObject.setAttribute("APPLYTYPE", rs.getString("APPLYTYPE"));
			oFlowObject.setAttribute("FLOWNO", rs.getString("FLOWNO"));
			oFlowObject.setAttribute("FLOWNAME", rs.getString("FLOWNAME"));
			oFlowObject.setAttribute("PHASENO", rs.getString("PHASENO"));
			
			oFlowObject.setAttribute("PHASENAME", rs.getString("PHASENAME"));
			oFlowObject.setAttribute("OBJDESCRIBE", rs.getString("OBJDESCRIBE"));
			oFlowObject.setAttribute("OBJATTRIBUTE1", rs.getString("OBJATTRIBUTE1"));
			oFlowObject.setAttribute("OBJATTRIBUTE2", rs.getString("OBJATTRIBUTE2"));
			oFlowObject.setAttribute("OBJATTRIBUTE3", rs.getString("OBJATTRIBUTE3"));
			oFlowObject.setAttribute("OBJATTRIBUTE4", rs.getString("OBJATTRIBUTE4"));
			oFlowObject.setAttribute("OBJATTRIBUTE5", rs.getString("OBJATTRIBUTE5"));
			oFlowObject.setAttribute("ORGID", rs.getString("ORGID"));
			oFlowObject.setAttribute("ORGNAME", rs.getString("ORGNAME"));
			oFlowObject.setAttribute("USERID", rs.getString("USERID"));
			oFlowObject.setAttribute("USERNAME", rs.getString("USERNAME"));
			oFlowObject.setAttribute("INPUTDATE", rs.getString("INPUTDATE"));
			oFlowObject.setAttribute("ARCHIVETIME", rs.getString("ARCHIVETIME"));
		}else{
			// This is the only lookup in the method that aborts when its row is missing.
			throw new Exception("初始化脚本场景出错：没有找到流程对象["+sObjectNo+"]");
		}
		rs.getStatement().close();
		// 将流程对象存入上下文
		backMem.setAttribute("FlowObject", oFlowObject);
        
		// 需要引用的对象在这里创建
		IBizObject call = BizObjectFactory.getInstance().createBizObject(Sqlca, "DHBackApply", sObjectNo);
		backMem.setAttribute("CALL", call);
		
        // The pool is returned holding exactly the four keys Task, FlowModel, FlowObject and CALL.
        return backMem;
    }

    // 转义SQL字符串字面量中的单引号，null 原样返回
    private static String escapeSql(String value) {
        // Doubling each quote keeps the value inside its literal, so O'Brien becomes O''Brien;
        // null stays null.
        return value == null ? null : value.replace("'", "''");
    }
}
