/*
 * Deletes the POL_DEF rows whose ParentID is the CRDID attribute and the POL_BUDGET rows whose
 * PolicyID is the same value, then returns "true".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 删除业务选择的授信额度条目信息
 */
public class DeleteCRDRelativeInfo extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception 
	{
		String sCRDID = (String)this.getAttribute("CRDID");//--CRD_ID
		
		// A missing CRDID becomes an empty string, so both deletes then target rows with an empty
		// key instead of failing.
		if(sCRDID == null) sCRDID = "";
		// Single quotes are doubled so the id stays inside the quoted SQL literal below.
		sCRDID = sCRDID.replace("'", "''");
		
		//删除合同指定条目
		Sqlca.executeSQL(" delete from POL_DEF where ParentID = '"+sCRDID+"' ");//--合同指定条目信息
		//删除授信占用额度
		Sqlca.executeSQL(" delete from POL_BUDGET where PolicyID='"+sCRDID+"' ");//--信贷额度占用记录
		
		return "true";
	}
}
