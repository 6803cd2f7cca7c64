/*
 * Sets PhaseType to '020' on the change application when the object type is "CBChangeApply", and
 * on the business contract for any other type, including an empty one.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 更新变更申请或合同的阶段类型
 * 
 *
 */
public class UpdateBCPhaseType extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = (String)this.getAttribute("ObjectType");//对象类型
		String sObjectNo = (String)this.getAttribute("ObjectNo");//对象编号
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		// Single quotes are doubled here once, so the number can go straight into either
		// statement's literal.
		sObjectNo = sObjectNo.replace("'", "''");
		//更新变更申请或合同的 PhaseType = '020'
		if(sObjectType.equals("CBChangeApply")){
			Sqlca.executeSQL("update Loan_ChangeApply set PhaseType = '020' where ChangeSerialNo = '"+sObjectNo+"'");
		}else{
			Sqlca.executeSQL("update Business_Contract set PhaseType = '020' where SerialNo = '"+sObjectNo+"'");
		}
		return "true";
	}

}
