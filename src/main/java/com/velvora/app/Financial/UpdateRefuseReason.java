package com.velvora.app.Financial;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 *  查询流程任务所在环节，返回true
 */
public class UpdateRefuseReason extends Bizlet
{

	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sPhaseOpinion1 = (String)this.getAttribute("PhaseOpinion1");
		
		//将空值转化为空字符串
		if(sSerialNo == null) sSerialNo="";
		if(sPhaseOpinion1 == null) sPhaseOpinion1="";
		if(sObjectNo == null) sObjectNo="";
		
		//定义变量
		double dcount = 0.0;
		String sReturnValue = "true";
		
		String sPhaseNo = Sqlca.getString("select PhaseNo from FLOW_TASK where serialNo='"+sSerialNo.replace("'", "''")+"'");
		if(sPhaseNo == null) sPhaseNo = "";
		
		
		return sReturnValue;
	}

}
