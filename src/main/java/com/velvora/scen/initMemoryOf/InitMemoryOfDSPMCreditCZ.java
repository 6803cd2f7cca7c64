/*
 * Builds the scenario memory for a task whose OBJECTNO is also the serial number of a
 * BUSINESS_APPLY row. It loads the task and its related task's phase, then the apply row, the
 * FLOW_OBJECT and FLOW_OPINION rows, and finally the IND_INFO and BUSINESS_TYPE rows named by the
 * apply's CUSTOMERID and BUSINESSTYPE. Each result goes into the pool under its own key. The apply
 * row is held in soApply because the last two queries read from it after so has been reused.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.ScriptObject;

public class InitMemoryOfDSPMCreditCZ extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		ASValuePool scenMemory = new ASValuePool();
		String TaskNo = (String) this.getAttribute("TaskNo");
		ScriptObject so = null;
		String ObjectNo = null;
		String ObjectType = null;
		
		String sSql = "";
		
		if(TaskNo == null){
			throw new Exception("初始化场景时出错：没有接收到参数TaskNo");
		}
		
		//1、任务FLOW_TASK
		sSql = " select * from FLOW_TASK where serialno = '"+TaskNo.replace("'", "''")+"'";
		so = InitMemoryUnit.creditASValuePool(Sqlca, sSql, true);
		scenMemory.setAttribute("Task", so); //FLOW_TASK
		ScriptObject soLastTask = InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_TASK where serialno = '"+DataConvert.toString((String) so.getAttribute("RELATIVESERIALNO")).replace("'", "''")+"'", false);
		// RELATIVESERIALNO selects the related task, whose PHASENO becomes LASTPHASENO on the
		// current task object.
		so.setAttribute("LASTPHASENO", DataConvert.toString((String) soLastTask.getAttribute("PHASENO")));
		
		ObjectNo = DataConvert.toString((String) so.getAttribute("OBJECTNO"));
		ObjectType = DataConvert.toString((String) so.getAttribute("OBJECTTYPE"));
		
		//2、业务申请信息
		sSql = "select * from BUSINESS_APPLY where serialno = '"+ObjectNo.replace("'", "''")+"'";
		// The task's ObjectNo is used directly as the BUSINESS_APPLY serial number.
		ScriptObject soApply = InitMemoryUnit.creditASValuePool(Sqlca, sSql, true);
		scenMemory.setAttribute("Apply", soApply); //BUSINESS_APPLY
		
		//3、流程对象表FLOW_OBJECT
		sSql = " select * from FLOW_OBJECT where objectNo = '"+ObjectNo.replace("'", "''")+"' and ObjectType = '"+ObjectType.replace("'", "''")+"'";
		so = InitMemoryUnit.creditASValuePool(Sqlca, sSql, true);
		scenMemory.setAttribute("FlowObject", so);//FLOW_OBJECT
		
		//4、流程记录表FLOW_OPINION
		sSql = " select * from FLOW_OPINION where SerialNo = '"+TaskNo.replace("'", "''")+"'";
		so = InitMemoryUnit.creditASValuePool(Sqlca, sSql, false);
		scenMemory.setAttribute("FlowOpinion", so);//FLOW_OPINION
		
		//5、借款人信息IND_INFO
		sSql = "select * from IND_INFO where CustomerID = '"+DataConvert.toString((String) soApply.getAttribute("CUSTOMERID")).replace("'", "''")+"'";
		// The customer and business type lookups must stay after the apply lookup because both
		// build their keys from its columns.
		so = InitMemoryUnit.creditASValuePool(Sqlca, sSql, true);
		scenMemory.setAttribute("CustomerInfo", so);
		
		//6、额度品种BUSINESS_TYPE
		sSql = "select * from BUSINESS_TYPE where TypeNo = '"+DataConvert.toString((String) soApply.getAttribute("BUSINESSTYPE")).replace("'", "''")+"'";
		so = InitMemoryUnit.creditASValuePool(Sqlca, sSql, true);
		scenMemory.setAttribute("BusinessType", so);
		
		return scenMemory;
	}
}
