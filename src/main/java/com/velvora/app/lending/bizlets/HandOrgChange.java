/*
 * Executes an organization change and closes its records. The loan_change row of type OrgChange
 * whose RelativeSerialNo is the given serial supplies the change number that OrgChangeDataUnit
 * runs. On success the apply row is set to status '4' and the change row to status '2', and "S" is
 * returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.change.execute.OrgChangeDataUnit;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.awe.util.SqlObject;
import com.velvora.biz.bizlet.Bizlet;

public class HandOrgChange extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{	
		String sChangeSerialNo = DataConvert.toString((String)this.getAttribute("ChangeSerialNo"));
		String sUserID = DataConvert.toString((String)this.getAttribute("UserID"));

		try{
			String sTempChangeSerialNo =DataConvert.toString(Sqlca.getString(new SqlObject("select ChangeSerialNo from Loan_Change where RelativeSerialNo = :ChangeSerialNo and ObjectType = 'OrgChange'").setParameter("ChangeSerialNo", sChangeSerialNo)));
			// 执行变更----begin
			OrgChangeDataUnit oc = new OrgChangeDataUnit(Sqlca.conn, "OrgChange", sTempChangeSerialNo);
			// A result starting with "F@" stops before either status update and yields "F".
			if(oc.run().startsWith("F@")) return "F";
			// 执行变更----end

			// 变更申请子表
			Sqlca.executeSQL(new SqlObject("update loan_changeApply set Status = '4' where ChangeSerialNo = :ChangeSerialNo").setParameter("ChangeSerialNo", sChangeSerialNo));
			// 变更申请主表
			Sqlca.executeSQL(new SqlObject("update loan_change set Status = '2' where ChangeSerialNo = :ChangeSerialNo and ObjectType = 'OrgChange'").setParameter("ChangeSerialNo", sTempChangeSerialNo));
			return "S";
		}catch(Exception e){
			e.printStackTrace();
			return "F";
		}
	}
	
}
