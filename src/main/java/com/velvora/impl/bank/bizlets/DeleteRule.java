/*
 * Deletes a rule set's nodes from RS_NODE and its catalog rows from RS_CATALOG, both matched on
 * RSID.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
	Describe: --删除规则集相关信息

 */
public class DeleteRule extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		//获取传递的参数
		String sRSID = (String) this.getAttribute("RSID");//规则集ID
		//转义单引号
		if (sRSID != null) sRSID = sRSID.replace("'", "''");
		long rowsAffected=0;
		String sSql = "";
		
		//删除规则集和规则索引信息
		sSql = "delete from RS_NODE where RSID='"+sRSID+"'";
		// The counts returned by the two deletes are summed and returned as text; for example, 4
		// nodes plus 1 catalog row gives 5.
		rowsAffected += (long)Sqlca.executeSQL(sSql);
		
		sSql = "delete from RS_CATALOG WHERE RSID='"+sRSID+"'";
		rowsAffected += (long)Sqlca.executeSQL(sSql);
		
		//返回删除的记录数
		return String.valueOf(rowsAffected);
	}

}
