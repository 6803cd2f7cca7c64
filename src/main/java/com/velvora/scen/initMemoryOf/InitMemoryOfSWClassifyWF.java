/*
 * Builds script memory for a workflow task from its serial number alone. It loads the task, flow
 * model, flow object, flow opinion and application rows through InitMemoryUnit.creditASValuePool
 * and returns them in an ASValuePool. The task is read first because its object number, object
 * type, flow number and phase number drive every other query. The application row is keyed by the
 * same object number as the flow object. Only the opinion query passes false as the last argument.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.ScriptObject;

/**
 * 入参:
 * 		  TaskNo 任务流水号
 * 初始化以下内存：
 * 		Task 流程任务对象
 * 		FlowModel 流程模型对象
 * 		FlowObject 流程对象对象
 * 		FlowOpinion 流程意见对象
 * 		Apply 申请对象
 */
public class InitMemoryOfSWClassifyWF  extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		ASValuePool vp = new ASValuePool();
		String taskNo = (String)this.getAttribute("TaskNo");
		
		// Only TaskNo is read; no current user is taken here.
		if(taskNo == null){
			throw new Exception("初始化场景时出错：没有接收到参数TaskNo");
		}
		
		//得到FlowTask对象。
		ScriptObject task = new ScriptObject();
		// Single quotes in the task number are doubled so it stays inside the SQL literal, e.g.
		// A'1 becomes 'A''1'.
		task = InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_TASK where serialno = '" + taskNo.replace("'", "''") + "'", true);
		vp.setAttribute("Task", task);
		
		//从Task中取对象编号和对象类型
		String objectNo = DataConvert.toString((String)task.getAttribute("OBJECTNO"));
		String objectType = DataConvert.toString((String)task.getAttribute("OBJECTTYPE"));
		
		//得到flowModel对象。
		String flowNo = DataConvert.toString((String)task.getAttribute("FLOWNO"));
		String phaseNo = DataConvert.toString((String)task.getAttribute("PHASENO"));
		// The model, object, opinion and application queries below depend on the task values read
		// above, so they must stay after the task load.
		vp.setAttribute("FlowModel", InitMemoryUnit.creditASValuePool(Sqlca, "select * from FLOW_MODEL where FlowNo = '" + escapeQuotes(flowNo) + "' and PhaseNo='" + escapeQuotes(phaseNo) + "'", true));
		
		//得到FlowObject对象。
		vp.setAttribute("FlowObject", InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_OBJECT where objectNo = '" + escapeQuotes(objectNo) + "' and ObjectType = '" + escapeQuotes(objectType) + "'", true));
		
		//得到FlowOpinion对象。	
		vp.setAttribute("FlowOpinion", InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_OPINION where SerialNo = '" + taskNo.replace("'", "''") + "'", false));
		
		//得到Apply对象。
		vp.setAttribute("Apply", InitMemoryUnit.creditASValuePool(Sqlca, "select * from APPLY_INFO where SerialNo = '"+escapeQuotes(objectNo)+"'", true));
		
		return vp;
	}

	/**
	 * Doubles every single quote, as in InitMemoryOfReEvaluateWF; a null input is returned as
	 * null.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
