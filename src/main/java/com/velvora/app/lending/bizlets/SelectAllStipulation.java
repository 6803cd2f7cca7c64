/*
 * Builds a numbered list of stipulation texts for a contract from the latest approved opinion
 * (ApproveFlag '1') on the credit application that the contract names in RELATIVESERIALNO. The
 * opinion's ProvisionInfo holds item numbers separated by "@"; each one matched to an in-use
 * ProvisionInfo entry in code_library adds that entry's relativecode text as a line "n.text\r\n",
 * and a non-empty Condition3 is added as the last numbered line. "无" is returned when nothing is
 * added.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SelectAllStipulation extends Bizlet {

	/**
	 * SerialNo 合同号
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 传入参数
		String sSerialNo = (String) this.getAttribute("SerialNo");// 合同号
		// 处理null
		if (sSerialNo == null) sSerialNo = "";

		// 式样变量
		ASResultSet rs = null; // 记录集对象
		String sSql = "";
		String sProvisionInfo = "";

		int size = 100;
		rs = Sqlca.getASResultSet("select count(1) from code_library where codeno='ProvisionInfo' ");
		if (rs.next())
			size = rs.getInt(1);      
		rs.getStatement().close();
		
		String[] sProvisionInfoArray = new String[size+1]; 
		//定义草拟变量

		String sReturnStipulation1 = "";
		String sCondition3 = "";		
		
		//审批意见的审查条件的审批结果标志 
		sSql = 
			" select ProvisionInfo,ConditionFlag3,Condition3 from Flow_opinion where OpinionNo = (select max(FO.OpinionNo) from flow_Opinion FO " 
			+ " where FO.ApproveFlag = '1'  and EXISTS (select 1 from Business_Contract BC where BC.SerialNo = '" + escapeLiteral(sSerialNo) +"'" 
			+ " AND BC.RELATIVESERIALNO = FO.ObjectNo AND FO.ObjectType = 'CBCreditApply'))";
		
		rs = Sqlca.getASResultSet(sSql);
		// The subquery picks the largest matching OpinionNo, so only the first row is read; with
		// no approved opinion ProvisionInfo and Condition3 stay empty.
		if(rs.next()){
			sProvisionInfo = rs.getString(1);
			sCondition3 = rs.getString(3);
		}
		rs.getStatement().close();

		if(sProvisionInfo == null){
			sProvisionInfo = "";
		}
		// Splitting "@01@03" gives ["", "01", "03"]; the loop below starts at index 1, so any text
		// before the first "@" is never matched.
		sProvisionInfoArray = sProvisionInfo.split("@");
		
		//审查内容描述

		sSql = "select itemno,relativecode from code_library where codeno='ProvisionInfo' and isinuse='1'";
		int count = 0;
		rs = Sqlca.getASResultSet(sSql);
		// Code rows drive the outer loop, so lines follow the order in which code_library returns
		// them rather than the opinion's order, and an item number repeated in the opinion
		// produces its line twice.
		while(rs.next()){
			for(int i=1;i<sProvisionInfoArray.length;i++){
				if(sProvisionInfoArray[i].equals(rs.getString(1))){
					count = count + 1;
					sReturnStipulation1 = sReturnStipulation1 + count  + "." +  rs.getString(2) + "\r\n";
				}
			}
		}
		// The Condition3 line continues the same numbering: after two matched items it is numbered
		// 3.
		if(sCondition3 != null && !"".equals(sCondition3)){
			count = count + 1;
			sReturnStipulation1 = sReturnStipulation1 + count  + "." + sCondition3 + "\r\n";
		}
		
		rs.getStatement().close();
		
		return "".equals(sReturnStipulation1) ? "无" : sReturnStipulation1 ;
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
