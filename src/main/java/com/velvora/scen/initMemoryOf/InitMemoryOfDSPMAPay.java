/*
 * Loads a task's FLOW_TASK row into the pool under Task. It then reads the FLOW_TASK row named by
 * that task's RELATIVESERIALNO and sets its PHASENO on the task object as LASTPHASENO. Finally,
 * the task's OBJECTNO and OBJECTTYPE select the FLOW_OBJECT row stored under FlowObject.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.ScriptObject;

public class InitMemoryOfDSPMAPay extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		ASValuePool scenMemory = new ASValuePool();
		String TaskNo = (String) this.getAttribute("TaskNo");
		ScriptObject so = null;
		String ObjectNo = null;
		String ObjectType = null;
		
		String sSql = "";
		
		// TaskNo is required; without it no query runs.
		if(TaskNo == null){
			throw new Exception("初始化场景时出错：没有接收到参数TaskNo");
		}
		
		//1、任务FLOW_TASK
		sSql = " select * from FLOW_TASK where serialno = '"+TaskNo.replace("'", "''")+"'";
		so = InitMemoryUnit.creditASValuePool(Sqlca, sSql, true);
		scenMemory.setAttribute("Task", so); //FLOW_TASK
		ScriptObject soLastTask = InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_TASK where serialno = '"+DataConvert.toString((String) so.getAttribute("RELATIVESERIALNO")).replace("'", "''")+"'", false);
		// The previous phase is set as an extra field on the task object rather than stored under
		// a separate pool key.
		so.setAttribute("LASTPHASENO", DataConvert.toString((String) soLastTask.getAttribute("PHASENO")));
		
		ObjectNo = DataConvert.toString((String) so.getAttribute("OBJECTNO"));
		ObjectType = DataConvert.toString((String) so.getAttribute("OBJECTTYPE"));
				
		//2、流程对象表FLOW_OBJECT
		sSql = " select * from FLOW_OBJECT where objectNo = '"+ObjectNo.replace("'", "''")+"' and ObjectType = '"+ObjectType.replace("'", "''")+"'";
		so = InitMemoryUnit.creditASValuePool(Sqlca, sSql, true);
		scenMemory.setAttribute("FlowObject", so);//FLOW_OBJECT
				
		return scenMemory;
	}
}
