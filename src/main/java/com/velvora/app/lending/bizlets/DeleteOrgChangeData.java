/*
 * Cancels an organization change request inside one transaction. It finds the loan_change
 * ChangeSerialno linked to the request, then deletes that change's ORG_CHANGE_RELATIVE and
 * Loan_Change rows and finally the Loan_Changeapply request. It commits once all three succeed; on
 * any error it rolls back and rethrows, and on success it returns "S".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteOrgChangeData extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception{
		//获取组织机构变更申请流水号
		String sChangeSerialNo = DataConvert.toString((String)this.getAttribute("ChangeSerialNo"));	
		
		//获取实际变更申请流水号
		String sLoanChangeSerialNo = DataConvert.toString(Sqlca.getString("select ChangeSerialno from loan_change where relativeSerialNo = '" + sChangeSerialNo + "' and ObjectType = 'OrgChange'"));
	
		String sSql = "";		
		// Auto-commit is turned off so the three deletes commit or roll back together.
		Sqlca.conn.setAutoCommit(false);
		
		//删除变更信息
		try
		{
			sSql = "delete from ORG_CHANGE_RELATIVE where ChangeSerialNo = '"+sLoanChangeSerialNo+"'";
			Sqlca.executeSQL(sSql);
			sSql = "delete from Loan_Change where ChangeSerialNo = '"+sLoanChangeSerialNo+"' and ObjectType = 'OrgChange' and ColName = 'OrgChange'";	
			Sqlca.executeSQL(sSql);			
			sSql = "delete from Loan_Changeapply where ChangeSerialNo = '"+sChangeSerialNo+"'";
			Sqlca.executeSQL(sSql);			
	
			Sqlca.conn.commit();
		}
		catch(Exception e)
		{
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw e;
		}
			
		return "S";
	}
}
