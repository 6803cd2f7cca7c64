/*
 * Builds the numbered list of supplementary clauses for a contract from the latest approved
 * opinion on the credit application the contract points to; when there are none it returns a fixed
 * placeholder.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 补充条款引入
 * 
 */
public class SelectAllStipulation extends Bizlet{

	@Override
	@SuppressWarnings("unused")
	public Object run(Transaction Sqlca) throws Exception {   

		ASResultSet rs = null;

		//获得传入申请流水号--编号
		String ObjectNo = (String)this.getAttribute("SerialNo");
		if(ObjectNo==null) ObjectNo="";

		//转义单引号，防止SQL注入
		ObjectNo = ObjectNo.replace("'", "''");

		String ColumName = "",TempCol = "",Values = "";
		String provision = "";

		int itemNoCount = 100;
		String sql_1 = "select count(1) from code_library where codeno='ProvisionInfo' ";
		ASResultSet rs_1 = Sqlca.getASResultSet(sql_1);
		if(rs_1.next()) itemNoCount = rs_1.getInt(1);
		rs_1.getStatement().close();

		String srelativecodes[] = new String[itemNoCount+1];  

		String provisionInfo = "" ;
		// Picks the flow_Opinion row with the highest OpinionNo among those with ApproveFlag '1'
		// and ObjectType 'CBCreditApply' whose ObjectNo is this contract's RELATIVESERIALNO. Only
		// ProvisionInfo and Condition3 are read from it.
		String sql_2 = " select ProvisionInfo,ConditionFlag3,Condition3 from Flow_opinion where OpinionNo = (select max(FO.OpinionNo) from flow_Opinion FO " +
					   " where FO.ApproveFlag = '1' " +
					   " and EXISTS (select 1 from Business_Contract BC where BC.SerialNo = '"+ObjectNo+"'" +
					   " AND BC.RELATIVESERIALNO = FO.ObjectNo AND FO.ObjectType = 'CBCreditApply'))";
		
		ASResultSet rs_2 = Sqlca.getASResultSet(sql_2);
		//审批意见中的其他补充条款
		String special = "";
		if(rs_2.next()){
			provisionInfo = rs_2.getString(1);
			special = rs_2.getString(3);
		}		
		rs_2.getStatement().close();
		
		if(provisionInfo == null) provisionInfo = "";
		// ProvisionInfo holds item numbers separated by '@'. The loop below starts at index 1, so
		// text before the first '@' is ignored, e.g. @01@03 yields items 01 and 03.
		String provisionItem[] = provisionInfo.split("@");
		
		String sql_3 = "select itemno,relativecode from code_library where codeno='ProvisionInfo' and isinuse='1'";
		//按条款编号依次拼接补充条款
		int num = 0;
		ASResultSet rs_3 = Sqlca.getASResultSet(sql_3);
		// Numbering follows the order in which code_library returns active ProvisionInfo rows, not
		// the order in ProvisionInfo. With rows 01→A and 03→C the result is 1.A and 2.C, each
		// ending in CRLF.
		while(rs_3.next()){
			for(int i=1;i<provisionItem.length;i++){
				if(provisionItem[i].equals(rs_3.getString(1))){
					num += 1;
					Values +=  num+"."+ rs_3.getString(2)+"\r\n";
				}

			}
		}

		//追加其他补充条款
		if(special != null && !"".equals(special)){
			// Condition3 text is appended as the next number, e.g. 3.text after two clauses, or
			// 1.text when none matched.
			num += 1;
			Values += num+"."+special+"\r\n";
		}

		rs_3.getStatement().close();

		// With neither matched clauses nor Condition3 text, the reply is 无.
		if(("").equals(Values)){
			Values="无";
		}

		return Values;
	}
}
