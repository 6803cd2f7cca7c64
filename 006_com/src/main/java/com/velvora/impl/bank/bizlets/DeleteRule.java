/*
 * Deletes the RS_NODE and RS_CATALOG rows of the rule set named by the RSID attribute. It returns
 * the sum of the two statement results as a string.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 删除规则
 */
public class DeleteRule extends Bizlet {
	
	/**
	 * 删除规则节点及规则目录，返回删除的记录数
	 */
	public Object run(Transaction Sqlca) throws Exception
	{
		//待处理的自定义参数
		String sRSID = (String)this.getAttribute("RSID");
		// A null RSID is not replaced, so string concatenation writes the word null into both
		// quoted literals.
		if (sRSID != null) sRSID = sRSID.replace("'", "''");
		
		//初始化返回值
		long lStatus = 0;
		
		//删除规则数据
		lStatus += Sqlca.executeSQL("delete from RS_NODE where RSID='"+sRSID+"'");
		// The two results are added, so for example 3 from the node delete and 1 from the catalog
		// delete give the string "4".
		lStatus += Sqlca.executeSQL("delete from RS_CATALOG WHERE RSID='"+sRSID+"'");
		
		return String.valueOf(lStatus);
	}
}
