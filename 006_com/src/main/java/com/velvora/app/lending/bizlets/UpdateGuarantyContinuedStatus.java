/*
 * Completes a pending guaranty change. It sets Status from '0' to '1' on GUARANTY_CHANGE rows with
 * ChangeType '02', then marks GUARANTY_INFO as Continued '1'. With no pending row the first update
 * touches nothing and the second still runs.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateGuarantyContinuedStatus extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String GuarantyID = DataConvert.toString((String) this.getAttribute("GuarantyID"));

				
		String sSql = "", sFlag = "F";
		/*--先更新变更表，将其置为完成--*/
		sSql = "update GUARANTY_CHANGE set Status='1' where ChangeType='02' and Status='0' and GuarantyID='" + GuarantyID + "'";
		Sqlca.executeSQL(sSql);
		
		//--将担保信息表中的续存标志置为是
		sSql = " update GUARANTY_INFO set Continued='1' where GuarantyID='" + GuarantyID + "'";
		Sqlca.executeSQL(sSql);
		
		return "S";

	}

}
