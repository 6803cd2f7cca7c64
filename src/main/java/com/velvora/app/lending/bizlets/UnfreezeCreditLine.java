/*
 * Sets a new freeze flag on credit lines and on their contract. Null attributes become empty
 * strings. With no LineID, every CL_INFO line of the contract whose flag is '2' takes the new
 * value; otherwise only the given line does, whatever its current flag. Both paths copy the flag
 * to the contract's CreditFreezeFlag, and "1" is returned in all cases.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * @NAME: UnfreezeCreditLine.java
 * @DESCRIPTION:解冻授信额度
 */

public class UnfreezeCreditLine extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception{
		String ContractNo = (String)this.getAttribute("ContractNo");
		String LineID = (String)this.getAttribute("LineID");
		String FreezeFlag = (String)this.getAttribute("FreezeFlag");
		if(ContractNo == null) ContractNo = "";
		if(LineID == null) LineID = "";
		if(FreezeFlag == null) FreezeFlag = "";
		
		if(LineID.equals("")){
			Sqlca.executeSQL("update CL_INFO set FreezeFlag = '"+quote(FreezeFlag)+"' where BCSerialNo = '"+quote(ContractNo)+"' and FreezeFlag='2'");
			Sqlca.executeSQL("update BUSINESS_CONTRACT set CreditFreezeFlag = '"+quote(FreezeFlag)+"' where SerialNo = '"+quote(ContractNo)+"'");
		}else{
			Sqlca.executeSQL("update CL_INFO set FreezeFlag = '"+quote(FreezeFlag)+"' where LineID = '"+quote(LineID)+"'");
			Sqlca.executeSQL("update BUSINESS_CONTRACT set CreditFreezeFlag = '"+quote(FreezeFlag)+"' where SerialNo = '"+quote(ContractNo)+"'");
		}
		
		return "1";
	}

	private static String quote(String value){
		return value == null ? null : value.replace("'", "''");
	}

}
