/*
 * Sends a flow task back to an earlier node for a putout application. It finds the putout's
 * contract and counts the effective review records on the contract and on the putout. It stores
 * that count on the target flow task and closes any open timing rows for the task. Every statement
 * runs on the caller's transaction, and this method does not commit it.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 流程任务退回
 * 
 *
 */
public class UntreadFlowTask extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String)this.getAttribute("SerialNo"); //退回到那个节点的任务流水号
		String sObjectNo = (String)this.getAttribute("ObjectNo");//对象编号
		String sObjectType = (String)this.getAttribute("ObjectType");//对象类型
		if(sSerialNo == null) sSerialNo = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sObjectType == null) sObjectType = "";
		String sSql = "";//存放sql语句
		String sContractSerialNo = "";//出账的合同流水号
		ASResultSet rs = null;
		double dCount=0; //审核意见个数
		// 查询出账申请对应的合同流水号
		sSql = " select ContractSerialNo from BUSINESS_PUTOUT where SerialNo = '"+sObjectNo+"' ";
		sContractSerialNo = Sqlca.getString(sSql);
		/************ 统计已生效的审核意见 ********************/
		String sContractType = "";//存放不同的合同对象类型
		// Only "SWPutOutApply" maps to the "SWContractApply" contract type; any other object type,
		// including an empty one, uses "CBContractApply".
		if(sObjectType.equals("SWPutOutApply")){
			sContractType = "SWContractApply" ; 
		}else{
			sContractType = "CBContractApply" ;
		}
		//先查询出合同面签是否有生效过审核意见
		sSql =" select count(*) from CHECKUP_INFO where ObjectNo = '"+sContractSerialNo+"' "
				+" and  TaskStatus = '02' and ObjectType = '"+sContractType+"'  "
				+" and EventType = '03' ";
		// The three counts add into one total: TaskStatus '02' records for events '03' and '01' on
		// the contract, and event '02' on the putout itself; e.g. 1, 0 and 2 give 3.
		dCount += Sqlca.getDouble(sSql);
			//继续判断出账申请阶段是否有生效过贷审意见
		sSql =" select count(*) from CHECKUP_INFO where ObjectNo = '"+sObjectNo+"' and "
				+" TaskStatus = '02' and ObjectType = '"+sObjectType+"'  "
				+" and EventType = '02' ";
		dCount += Sqlca.getDouble(sSql);
			//继续判断合同申请阶段是否有生效过合同修改
		sSql =" select count(*) from CHECKUP_INFO where ObjectNo = '"+sContractSerialNo+"' and "
				+" TaskStatus = '02' and ObjectType = '"+sContractType+"'  "
				+" and EventType ='01' ";
		dCount += Sqlca.getDouble(sSql);
		// Because dCount is a double, the stored text reads like "3.0". PhaseOpinion2 keeps its
		// first timestamp and is only filled while still null.
		sSql = " update FLOW_TASK set PhaseOpinion4 = '"+dCount+"',UntreadFlag = '0',PhaseOpinion2=(case when PhaseOpinion2 is null then to_char(sysdate,'YYYY/MM/DD HH24:MI:SS') else PhaseOpinion2 end) where SerialNo='"+sSerialNo+"'"; //PhaseOpinion4存放审核意见的条数
		Sqlca.executeSQL(sSql);

		// 更新出账相关流程时间表结束时间
		sSql = " update putout_time set EndTime = to_char(sysdate,'YYYY/MM/DD HH24:MI:SS') where ObjectNo='"+sSerialNo+"' and ObjectType = '"+sObjectType+"' and EndTime is null ";
		// Timing rows are matched by the task serial number passed in, not by the putout number,
		// and only rows without an EndTime are closed.
		Sqlca.executeSQL(sSql);

		return "true";
	}

}
