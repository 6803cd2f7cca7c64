/*
 * Builds the in-memory scenario for a workflow task and returns it as one ASValuePool. It reads
 * the FLOW_TASK row named by the TaskNo attribute, then uses that row's flow, phase and object
 * keys to load the flow model, flow object, opinion, risk signal and current-user rows. Each row
 * set is stored under a fixed key. Every value placed into SQL first passes through escapeSql.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.ScriptObject;

public class RiskTaskInitMemoryOfSWTransLoanOffWF extends Bizlet 
{
	@Override
	public Object run(Transaction Sqlca) throws Exception 
	{
    	ASValuePool as = new ASValuePool();
	    // TaskNo is required and checked below; CurUserID is not checked, and a null value passes
	    // through escapeSql unchanged.
	    String sTaskNo = (String)this.getAttribute("TaskNo");
	    String curUserID = (String)this.getAttribute("CurUserID");
	    if(sTaskNo==null)throw new Exception("初始化场景时出错：没有接收到参数TaskNo");
	    
	    ScriptObject sTask = new ScriptObject();
		String sSql = " select * from FLOW_TASK where serialno = '"+escapeSql(sTaskNo)+"'";
	    sTask = InitMemoryUnit.creditASValuePool(Sqlca,sSql,true); 
	    as.setAttribute("Task", sTask);
	    
	    // These four task fields drive every later lookup, so the task row must be loaded before
	    // any other query.
	    String sObjectNo = DataConvert.toString((String)sTask.getAttribute("OBJECTNO"));
	    String sObjectType = DataConvert.toString((String)sTask.getAttribute("OBJECTTYPE"));
	    String sFlowNo = DataConvert.toString((String)sTask.getAttribute("FLOWNO"));
		String sPhaseNo = DataConvert.toString((String)sTask.getAttribute("PHASENO"));
	    
	    //取得流程模型信息
	    sSql = "select * from FLOW_MODEL where FlowNo = '"+escapeSql(sFlowNo)+"' and PhaseNo='"+escapeSql(sPhaseNo)+"'";
	    // The variable sTask is reused for each result; each one is stored in the pool before the
	    // variable is overwritten.
	    sTask = InitMemoryUnit.creditASValuePool(Sqlca,sSql,true); 
	    as.setAttribute("FlowModel", sTask);
	    //取得流程对象信息
	    sSql = " select * from FLOW_OBJECT where objectNo = '"+escapeSql(sObjectNo)+"' and ObjectType = '"+escapeSql(sObjectType)+"'";
	    sTask = InitMemoryUnit.creditASValuePool(Sqlca,sSql,true); 
	    as.setAttribute("FlowObject", sTask);
	    //取得意见信息
	    sSql = " select * from FLOW_OPINION where SerialNo = '"+escapeSql(sTaskNo)+"'";
	    // The opinion lookup is the only call here that passes false as the third argument to
	    // creditASValuePool.
	    sTask = InitMemoryUnit.creditASValuePool(Sqlca,sSql,false); 
	    as.setAttribute("FlowOpinion", sTask);
	    //按照申请流水号，进行风险信息获取
	    sSql = " select * from risk_signal where serialno = '"+escapeSql(sObjectNo)+"'";
	    // The risk_signal row is keyed by the task's OBJECTNO, not by the task number.
	    sTask = InitMemoryUnit.creditASValuePool(Sqlca,sSql,true); 
	    as.setAttribute("RiskTask", sTask);
	  //取得当前登录人的用户信息
	    String aUserID = curUserID;
	    String usersql = " select * from User_Info where UserID = '"+escapeSql(aUserID)+"'";
	    sTask = InitMemoryUnit.creditASValuePool(Sqlca,usersql,true); 
	    as.setAttribute("CurUser", sTask);
	    System.out.println(usersql);
	    return as;
   	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String str)
	{
		// Doubling each quote keeps a value inside one SQL literal, so O'Neil becomes O''Neil;
		// null is returned as null.
		return str == null ? null : str.replace("'", "''");
	}
}
