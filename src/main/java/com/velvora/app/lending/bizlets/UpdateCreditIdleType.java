/*
 * Sets the idle classification on the Credit_Idle rows of one contract, choosing the values by the
 * object type passed in.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * @function 更新信贷闲置标志
 * type1--闲置类型置为010，type2--闲置类型置为020，type3--闲置类型置为030，
 * 且IdleFlag均置为1；其他类型不处理，返回false
 */
public class UpdateCreditIdleType extends Bizlet 
{
	@Override
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		String sObjectType = (String) this.getAttribute("ObjectType");
		
		if(sObjectNo == null) sObjectNo = "";
		if(sObjectType == null) sObjectType = "";
		// 转义单引号，防止SQL注入
		sObjectNo = sObjectNo.replace("'", "''");
		
		// Matching is exact and case-sensitive; an empty or unknown type falls through to "false"
		// with no database change.
		if (sObjectType.equals("type1")) 
		{
			// This updates every Credit_Idle row with this ContractSerialNo, and "true" is
			// returned even when none matched.
			Sqlca.executeSQL("update Credit_Idle set IdleType = '010' , IdleFlag = '1' where ContractSerialNo = '"+sObjectNo+"'");
			return "true";
		}
		else if (sObjectType.equals("type2")) 
		{
			Sqlca.executeSQL("update Credit_Idle set IdleType = '020' , IdleFlag = '1' where ContractSerialNo = '"+sObjectNo+"'");
			return "true";
		}
		else if(sObjectType.equals("type3"))
		{
			Sqlca.executeSQL("update Credit_Idle set IdleType = '030' , IdleFlag = '1' where ContractSerialNo = '"+sObjectNo+"'");
			return "true";
		}
		return "false";
	}
	
}
