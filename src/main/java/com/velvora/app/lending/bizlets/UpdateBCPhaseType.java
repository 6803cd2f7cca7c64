/*
 * Sets PhaseType to '020' on either a contract-change application or a contract, depending on
 * ObjectType, and returns "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 功能描述: 更新合同状态
 * 用于更新合同合合同变更的阶段
 */
public class UpdateBCPhaseType extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception{
	//来源对象
	String sObjectType = (String)this.getAttribute("ObjectType");
	//来源对象编号
	String sObjectNo = (String)this.getAttribute("ObjectNo");
	
	if(sObjectType == null) sObjectType = "";
	if(sObjectNo == null) sObjectNo = "";
	// Quotes are doubled so that the number can be embedded as a SQL literal.
	sObjectNo = sObjectNo.replace("'", "''");
	
	// Only the exact value "CBChangeApply" selects Loan_ChangeApply by ChangeSerialNo. Any other
	// ObjectType, empty included, updates Business_Contract by SerialNo.
	if(sObjectType.equals("CBChangeApply")){//如果为合同变更处理则更新合同变更流程阶段
		String sSql = "update Loan_ChangeApply set PhaseType = '020' where ChangeSerialNo = '"+sObjectNo+"'";
		Sqlca.executeSQL(sSql);
	}
	else{//否则更新合同阶段
		String sSql = "update Business_Contract set PhaseType = '020' where SerialNo = '"+sObjectNo+"'";
		Sqlca.executeSQL(sSql);
	}
	return "true";
	}
}
