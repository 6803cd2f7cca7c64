/*
 * Deletes a scorecard's rows from POL_DEF, matched on ParentID, and from POL_BUDGET, matched on
 * PolicyID, using the CRDID attribute with quotes doubled. A missing id becomes blank, and the
 * result is true whatever was deleted.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
	Describe: --删除评分卡相关信息

 */
public class DeleteCRDRelativeInfo extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		//获取传递的参数
		String sCRDID = (String) this.getAttribute("CRDID");//评分卡编号
		if (sCRDID == null) sCRDID = "";
		//转义单引号
		sCRDID = sCRDID.replace("'", "''");
		String sSql = "";
		
		//删除评分卡索引信息
		sSql = " delete from POL_DEF where ParentID = '"+sCRDID+"' ";
		Sqlca.executeSQL(sSql);
		
		sSql = " delete from POL_BUDGET where PolicyID='"+sCRDID+"' ";
		Sqlca.executeSQL(sSql);
		//删除成功
		return "true";
	}

}
