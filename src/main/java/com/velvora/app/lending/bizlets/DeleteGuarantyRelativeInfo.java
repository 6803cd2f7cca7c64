/*
 * Removes every collateral link row for one guaranty ID, quoting it after doubling single quotes,
 * and returns 1.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteGuarantyRelativeInfo extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception{
		//将传入的基本参数转成对应变量
		String sGuarantyID = (String)this.getAttribute("GuarantyID");
		if(sGuarantyID == null) sGuarantyID = "";
		//定义变量
		ASResultSet	rs			=	null;
		String sSql = null;
			
		//删除押品关联关系表信息
		sSql = " delete from Guaranty_Relative where GuarantyID='"+sGuarantyID.replace("'", "''")+"'";
		Sqlca.executeSQL(sSql);
		
		return "1";
	}
}
