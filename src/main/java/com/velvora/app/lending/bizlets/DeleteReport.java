/*
 * Deletes a field survey report and toggles the survey's EmployeeType: '060' becomes '010' and any
 * other value becomes '060'. The update and the delete are committed together. An empty SerialNo
 * or EmployeeType returns "Error", and a completed run returns "Susses".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteReport extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception{
		String sSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
		String sEmployeeType = DataConvert.toString((String)this.getAttribute("EmployeeType"));	
		
		if("".equals(sSerialNo) || "".equals(sEmployeeType)) return "Error";
		
		Sqlca.conn.setAutoCommit(false);
		if("060".equals(sEmployeeType))
		{
			Sqlca.executeSQL("update fieldsurvey_info set EmployeeType ='010' where SerialNo = '"+sSerialNo+"'");
		}
		else
		{
			Sqlca.executeSQL("update fieldsurvey_info set EmployeeType ='060' where SerialNo = '"+sSerialNo+"'");
		}
		Sqlca.executeSQL(" delete from survey_report where SerialNo = '"+sSerialNo+"'");
		Sqlca.conn.commit();
		return "Susses";
	}
}
