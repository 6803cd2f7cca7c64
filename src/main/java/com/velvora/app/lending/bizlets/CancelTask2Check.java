/*
 * Checks whether a task may be invalidated at quality control. It returns "F@noReason" when the
 * task has no CHECK_DATA row with an invalidation reason, "F@noPreApproverID" when the application
 * has an empty pre-approver, and "S" otherwise. It only reads data.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CancelTask2Check  extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception
	{
		String  serialNo  = DataConvert.toString((String)this.getAttribute("SerialNo"));
		String  curUser  = DataConvert.toString((String)this.getAttribute("CurUser"));
		// A count query always yields one row, so queryString returns a number string here and
		// Integer.valueOf can parse it.
		int cSize = Integer.valueOf(queryString(Sqlca, "Select count(1) from CHECK_DATA where TaskNo=? "+
				" and INVALIDREASON is not null", serialNo));
		if(cSize==0)
		return "F@noReason";
		String cObjectNo = DataConvert.toString(queryString(Sqlca, "select objectno from flow_task where serialno=?", serialNo));
		// The pre-approver is found through the task's objectno, which is used as the
		// business_apply serial number.
		String preApproverID =  DataConvert.toString(queryString(Sqlca, "Select PREAPPROVERID from  business_apply where serialno=?", cObjectNo));
		if(preApproverID.equals(""))
		return "F@noPreApproverID";
		return "S";
	}
	
	//以参数方式执行查询，返回首行首列的值，无记录时返回null
	private String queryString(Transaction Sqlca,String sql,String param) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		ps.setString(1, param);
		ResultSet rs = ps.executeQuery();
		String value = null;
		if (rs.next()) {
			value = rs.getString(1);
		}
		rs.close();
		ps.close();
		return value;
	}
}
