/*
 * Deletes from the table named by the Table attribute, using the Where attribute as the whole
 * condition, and returns the affected count as a string. An empty table name or condition returns
 * "0" without running anything.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteMethod extends Bizlet {
    /**
     * 删除数据
     * @return 影响记录条数
     */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sTable = (String)this.getAttribute("Table"); //表名
		String sWhere = (String)this.getAttribute("Where"); //筛选条件语句
		int iCount = 0;//返回影响数
		
		// A null attribute is not equal to "", so only an empty string stops the call here.
		if("".equals(sTable))
		{
			return "0";
		}
		if("".equals(sWhere))
		{
			return "0";
		}
		
		//执行
		String sSql = "delete from "+sTable+" where "+sWhere;
		iCount = Sqlca.executeSQL(sSql);
		
		return String.valueOf(iCount);
	}

}
