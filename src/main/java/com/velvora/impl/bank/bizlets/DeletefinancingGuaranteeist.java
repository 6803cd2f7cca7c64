/*
 * Deletes the financingGuarantee rows whose LineID equals the CRDID attribute, then returns
 * "true".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 删除融资类担保信息
 */
public class DeletefinancingGuaranteeist extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception 
	{
		String sCRDID = (String)this.getAttribute("CRDID");//--CRD_ID
		
		if(sCRDID == null) sCRDID = "";
		
		//删除融资类担保信息
		Sqlca.executeSQL(" delete from financingGuarantee where LineID = '"+sCRDID.replace("'", "''")+"' ");
		
		return "true";
	}
}
