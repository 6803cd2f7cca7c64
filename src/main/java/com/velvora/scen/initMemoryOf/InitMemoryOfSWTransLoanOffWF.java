/*
 * Builds workflow memory for the task named by TaskNo: the current user's org, the FLOW_TASK row,
 * and the flow model, flow object and opinion rows keyed from that task's fields, each stored
 * under its own key in the returned pool. The task must be read first because its OBJECTNO,
 * OBJECTTYPE, FLOWNO and PHASENO feed the later queries. Only when the task's flow number is
 * "RiskFreeFlow" is a related risk signal row added as "RiskTask".
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.ScriptObject;

/**
 * 根据TaskNo初始化流程内存信息
 **/	
public class InitMemoryOfSWTransLoanOffWF extends Bizlet {

	/**
	 * Doubles each single quote for use inside a quoted SQL literal; null passes through
	 * unchanged.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public Object run(Transaction Sqlca) throws Exception {
		ASValuePool asvp = new ASValuePool();
		
		//获得参数
		String sTaskNo = (String)getAttribute("TaskNo");
		String sCurUserId = (String)getAttribute("CurUserID");
		
		// Only TaskNo is checked; a null CurUserID still reaches the user query.
		if (sTaskNo == null)
			throw new Exception("初始化场景时出错：没有接收到参数TaskNo");
		
		//---------------------获得用户信息-------------------------	
		ScriptObject curUser = new ScriptObject();
		// Only users with Status '1' are matched, so BelongOrgID holds whatever getString yields
		// when no active user row is found.
		curUser.setAttribute("BelongOrgID", Sqlca.getString("select Belongorg from USER_INFO where UserID = '"
				+ escapeSql(sCurUserId) + "' and Status='1'"));
		asvp.setAttribute("CurUser", curUser);
		
		//---------------------获得待办信息-------------------------
		ScriptObject task = new ScriptObject();
		task = InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_TASK where serialno = '" + escapeSql(sTaskNo) + "'", true);
		asvp.setAttribute("Task", task);
		
		String objectNo = DataConvert.toString((String)task.getAttribute("OBJECTNO"));
		String objectType = DataConvert.toString((String)task.getAttribute("OBJECTTYPE"));
		
		//---------------------获得FLOW_MODEL信息-------------------------
		String flowNo = DataConvert.toString((String)task.getAttribute("FLOWNO"));
		String phaseNo = DataConvert.toString((String)task.getAttribute("PHASENO"));
		ScriptObject FlowModel = InitMemoryUnit.creditASValuePool(Sqlca, "select * from FLOW_MODEL where FlowNo = '"
				+ escapeSql(flowNo) + "' and PhaseNo='" + escapeSql(phaseNo) + "'", true);
		asvp.setAttribute("FlowModel", FlowModel);
		
		//---------------------获得FLOW_OBJECT信息-------------------------
		ScriptObject FlowObject = InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_OBJECT where objectNo = '"
				+ escapeSql(objectNo) + "' and ObjectType = '" + escapeSql(objectType) + "'", true);
		asvp.setAttribute("FlowObject", FlowObject);
		
		//---------------------获得FLOW_OPINION信息-------------------------
		ScriptObject FlowOpinion = InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_OPINION where SerialNo = '"
				+ escapeSql(sTaskNo) + "'", false);
		asvp.setAttribute("FlowOpinion", FlowOpinion);

		
		// The literal is on the left, so a null flowNo cannot throw here.
		if("RiskFreeFlow".equals(flowNo)){
			//---------------------获得风险信号信息-------------------------
			ScriptObject RiskTask = InitMemoryUnit.creditASValuePool(Sqlca, " select * from risk_signal where serialno = (select relativeserialno from risk_signal where serialno = '"
					+ escapeSql(objectNo) + "')", true);
			asvp.setAttribute("RiskTask", RiskTask);
		}

		return asvp;
	}
	

}
