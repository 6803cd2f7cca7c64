/*
 * Confirms a guaranty's renewal and returns "S". Pending renewal change requests for the guaranty
 * (ChangeType '02', Status '0') are set to Status '1', and then the guaranty itself is marked
 * Continued='1'.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateGuarantyContinuedStatus extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 获取担保物编号
		String sGuarantyID = DataConvert.toString((String) this.getAttribute("GuarantyID"));
		// Doubling quotes keeps the ID inside the SQL literal that both updates use.
		sGuarantyID = sGuarantyID == null ? null : sGuarantyID.replace("'", "''");
		String sSql = "";
		String sReturn = "F";
		
		//将该担保物未处理的续期变更申请状态改成1
		sSql = "update GUARANTY_CHANGE set Status='1' where ChangeType='02' and Status='0'"
			  +" and GuarantyID='"+sGuarantyID+"'";
		Sqlca.executeSQL(sSql);
	
		//将担保物表续期状态改成1
		sSql = " update GUARANTY_INFO set Continued='1' where GuarantyID='"+sGuarantyID+"'";
		Sqlca.executeSQL(sSql);
		
		sReturn = "S";
		return sReturn;
	}
}
