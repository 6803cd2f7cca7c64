/*
 * Builds a scenario memory pool for one task by reading, in order, its FLOW_TASK row, the
 * FLOW_MODEL row for its flow and phase, its FLOW_OBJECT row and its FLOW_OPINION row, each stored
 * under a fixed key. The task row must come first, because its OBJECTNO, OBJECTTYPE, FLOWNO and
 * PHASENO fields feed the later queries.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.ScriptObject;

public class InitMemoryOfCBZWCZWF extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		ASValuePool scenMemory = new ASValuePool();
		String TaskNo = (String) this.getAttribute("TaskNo");
		
		ScriptObject so = new ScriptObject();
		String sSql = "";
		
		// A missing TaskNo stops the run before any query, since every lookup depends on it.
		if(TaskNo == null){
			throw new Exception("初始化场景时出错：没有接收到参数TaskNo");
		}
		
		
		//1、任务FLOW_TASK
		sSql = " select * from FLOW_TASK where serialno = '"+TaskNo.replace("'", "''")+"'";
		// Doubling each single quote in the query keeps a value such as O'Brien inside one literal
		// as 'O''Brien'; only the FLOW_OPINION lookup passes false as the third argument.
		so = InitMemoryUnit.creditASValuePool(Sqlca, sSql, true);
		scenMemory.setAttribute("Task", so); //FLOW_TASK
		
		String ObjectNo = DataConvert.toString((String)so.getAttribute("OBJECTNO"));
		String ObjectType = DataConvert.toString((String)so.getAttribute("OBJECTTYPE"));
		String FlowNo = DataConvert.toString((String)so.getAttribute("FLOWNO"));
		String PhaseNo = DataConvert.toString((String)so.getAttribute("PHASENO"));
		
		//2、流程定义表FLOW_MODEL
		sSql = "select * from FLOW_MODEL where FlowNo = '"+FlowNo.replace("'", "''")+"' and PhaseNo='"+PhaseNo.replace("'", "''")+"'";
		so = InitMemoryUnit.creditASValuePool(Sqlca, sSql, true);
		scenMemory.setAttribute("FlowModel", so); //FLOW_MODEL
		
		//3、流程对象表FLOW_OBJECT
		sSql = " select * from FLOW_OBJECT where objectNo = '"+ObjectNo.replace("'", "''")+"' and ObjectType = '"+ObjectType.replace("'", "''")+"'";
		so = InitMemoryUnit.creditASValuePool(Sqlca, sSql, true);
		scenMemory.setAttribute("FlowObject", so);//FLOW_OBJECT
		
		//4、流程记录表FLOW_OPINION
		sSql = " select * from FLOW_OPINION where SerialNo = '"+TaskNo.replace("'", "''")+"'";
		so = InitMemoryUnit.creditASValuePool(Sqlca, sSql, false);
		scenMemory.setAttribute("FlowOpinion", so);//FLOW_OPINION
		
		return scenMemory;
	}

}
