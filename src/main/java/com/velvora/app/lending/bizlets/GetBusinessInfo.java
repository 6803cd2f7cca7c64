/*
 * Returns "taskSerial@objectNo@objectType". The task serial comes from an open CBCreditApply flow
 * task of the given apply in the given phase. For contract-type objects, the object number is
 * replaced by the contract whose RelativeSerialNo is the apply.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 返回当前阶段流程任务流水号、对象编号及对象类型
 */
public class GetBusinessInfo extends Bizlet {
	/**
	 * 查找当前流水号申请辅助信息
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 将页面传入值转化为String
		String sObjectType = (String) this.getAttribute("ObjectType");
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		String sPhaseNo = (String) this.getAttribute("PhaseNo");
		if (sObjectType == null)
			sObjectType = "";
		if (sObjectNo == null)
			sObjectNo = "";
		if (sPhaseNo == null)
			sPhaseNo = "";
		String sSql = "";
		String sReturnValue = "";
		String sSerialNo = "";

		//获取流水号
		sSql = 	" select FT.SerialNo from BUSINESS_APPLY BA,FLOW_TASK FT" +
				"  where BA.SerialNo=FT.ObjectNo  and BA.SerialNo='"+escapeQuotes(sObjectNo)+"' " +
				" and FT.ObjectType='CBCreditApply' " +
				" and FT.PhaseNo='"+escapeQuotes(sPhaseNo)+"' " +
				" and FT.EndTime is null  " +
				" and rownum=1 ";
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sSerialNo = rs.getString("SerialNo");
			if(sSerialNo == null) sSerialNo = "";
		}
		rs.getStatement().close();
		
		//合同类对象取对应的合同流水号
		if(sObjectType.equals("CBContractApply") || sObjectType.equals("GuarantyContract")){
			sObjectNo = Sqlca.getString("select SerialNo from business_contract where RelativeSerialNo = '"+escapeQuotes(sObjectNo)+"'");
			if(sObjectNo == null) sObjectNo = "";
		}

		// For example, task FT1, contract BC9 and type GuarantyContract give
		// "FT1@BC9@GuarantyContract". Lookups that find nothing leave an empty field.
		sReturnValue = sSerialNo+"@"+sObjectNo+"@"+sObjectType;
		return sReturnValue;
	}

	private static String escapeQuotes(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}
