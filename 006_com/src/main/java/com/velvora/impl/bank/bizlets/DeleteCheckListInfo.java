/*
 * Deletes the CKLST_ITEM rows whose ListID is the CRDID attribute, then the CKLST_CATALOG row
 * whose CheckListID is the same value, and returns "true".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 删除业务选择的资料清单条目信息
 */
public class DeleteCheckListInfo extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception 
	{
		String sCRDID = (String)this.getAttribute("CRDID");//--CRD_ID
		
		// A missing CRDID becomes an empty string, and quotes are then doubled so the value fits
		// inside the SQL literals.
		if(sCRDID == null) sCRDID = "";
		sCRDID = sCRDID.replace("'", "''");
		
		//删除资料清单条目
		Sqlca.executeSQL(" delete from CKLST_ITEM where ListID = '"+sCRDID+"' ");//--资料清单条目信息
		//删除资料清单
		Sqlca.executeSQL(" delete from CKLST_CATALOG where CheckListID='"+sCRDID+"' ");//--资料清单
		
		return "true";
	}
}
