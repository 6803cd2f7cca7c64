/*
 * Writes a new freeze flag onto credit lines in CL_INFO and mirrors it into the contract's
 * CreditFreezeFlag. With no line ID, only the contract's lines whose current flag is '2' are
 * changed; with a line ID, that line is changed whatever its flag. Both branches then run the same
 * BUSINESS_CONTRACT update and return "1".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 更新额度冻结标志
 * 当LineID为空时，根据BCSerialNo更新冻结标志为2的CL_INFO并更新BUSINESS_CONTRACT
 * 当LineID不为空时，根据LineID更新CL_INFO并更新BUSINESS_CONTRACT
 */
public class UnfreezeCreditLine extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		//页面入参
		String sContractNo = (String)this.getAttribute("ContractNo");//合同流水号
		
		String sLineID = (String)this.getAttribute("LineID");//额度号
		
		String sFreezeFlag = (String)this.getAttribute("FreezeFlag");//新冻结标志

		if(sContractNo == null) sContractNo = "";
		
		if(sLineID == null) sLineID = "";
		
		if(sFreezeFlag == null) sFreezeFlag = "";
		
		sContractNo = sContractNo.replace("'", "''");
		sLineID = sLineID.replace("'", "''");
		// All three inputs have single quotes doubled; an empty flag is still written as an empty
		// string.
		sFreezeFlag = sFreezeFlag.replace("'", "''");
		
		//更新额度信息
		if(sLineID.equals("")){
			//LINEID为空
			Sqlca.executeSQL("update CL_INFO set FreezeFlag = '"+sFreezeFlag+"' where BCSerialNo = '"+sContractNo+"' and FreezeFlag='2'");
			//更新业务表
			Sqlca.executeSQL("update BUSINESS_CONTRACT set CreditFreezeFlag = '"+sFreezeFlag+"' where SerialNo = '"+sContractNo+"'");
		}else{
			//LINEID不为空
			Sqlca.executeSQL("update CL_INFO set FreezeFlag = '"+sFreezeFlag+"' where LineID = '"+sLineID+"'");
			//更新业务表
			Sqlca.executeSQL("update BUSINESS_CONTRACT set CreditFreezeFlag = '"+sFreezeFlag+"' where SerialNo = '"+sContractNo+"'");
		}
		
		// Returned whether or not any row matched the updates.
		return "1";	
	}

}
