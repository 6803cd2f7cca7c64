/*
 * Finds the open flow task of a credit application at a phase and, for contract-type objects,
 * swaps the object number for its contract serial, returning task, object number and type joined
 * by "@".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 该方法返回了页面关联流程相关的重要信息，供调用。
 * 主要是流程任务流水号、对象编号、对象类型
 */
public class GetBusinessInfo extends Bizlet 
{
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sObjectType = (String)getAttribute("ObjectType");
		String sObjectNo = (String)getAttribute("ObjectNo");
		String sPhaseNo  = (String)getAttribute("PhaseNo");
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sPhaseNo == null) sPhaseNo = "";
		String sBAObjectNo = "";
		String sFlowMode = "";
		String sTaskSerialNo = "";
		String sSql;
		//流程任务流水号
		
		sSql =  " select FT.SerialNo from BUSINESS_APPLY BA,FLOW_TASK FT "+
		        " where BA.SerialNo=FT.ObjectNo "+
				" and BA.SerialNo='"+escapeSql(sObjectNo)+"' "+
				" and FT.ObjectType='CBCreditApply' "+
				" and FT.PhaseNo='"+escapeSql(sPhaseNo)+"' "+
				" and FT.EndTime is null  "+
				" and rownum=1 ";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		if (rs.next()) 
		{
			sTaskSerialNo = rs.getString("SerialNo");
			if(sTaskSerialNo == null) sTaskSerialNo="";
		}
		rs.getStatement().close();
		
		//合同流水号
		if (sObjectType.equals("CBContractApply")||sObjectType.equals("GuarantyContract")) 
		{
			// For CBContractApply or GuarantyContract the input is taken as the application
			// serial; if no contract refers to it, the object number becomes empty.
			sSql = "select SerialNo from business_contract where RelativeSerialNo = '"+escapeSql(sObjectNo)+"'";
			sObjectNo = Sqlca.getString(sSql);
			if(sObjectNo == null || "".equals(sObjectNo)) sObjectNo = "";
		}
		
		// Example: task "T1", contract "C9" and type "GuarantyContract" give
		// "T1@C9@GuarantyContract"; with no open task the string starts with "@".
		return sTaskSerialNo + "@" + sObjectNo +"@" +sObjectType;
	}
	
	/*
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}
	
}
