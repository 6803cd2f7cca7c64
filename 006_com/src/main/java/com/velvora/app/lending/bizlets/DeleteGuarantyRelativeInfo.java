/*
 * Deletes every Guaranty_Relative row whose GuarantyID equals the GuarantyID attribute, treating a
 * missing attribute as an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteGuarantyRelativeInfo extends Bizlet {
   
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取参数信息
		String sGuarantyID=(String) this.getAttribute("GuarantyID");//担保物品编号
		
		if (sGuarantyID == null) sGuarantyID = "";
		
		String sResultValue = null;//返回值
		
		//删除担保关联信息
		String sSql0 = " delete from Guaranty_Relative where GuarantyID='"+sGuarantyID+"'";
		Sqlca.executeSQL(sSql0);
		
		// "1" is returned whenever executeSQL completes, even if no row matched.
		sResultValue = "1";
		return sResultValue;
	}
}
