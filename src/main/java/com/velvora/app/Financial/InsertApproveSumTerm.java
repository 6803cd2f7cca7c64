/*
 * Copies the approved amount and term from an opinion record onto the business application that
 * the flow task points to. The task SerialNo keys both the FLOW_TASK lookup and the
 * ICR_OPINIONINFO lookup.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class InsertApproveSumTerm extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {

		String sSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
		if(sSerialNo == null) sSerialNo = "";
		String sSql = "";
		ASResultSet rs = null;
		String sObjectNo ="";
		String sApproveSum="";//审批金额
		String sApproveTerm="";//审批期限
		sObjectNo = Sqlca.getString("Select ObjectNo from Flow_Task where SerialNo = '"+escapeQuotes(sSerialNo)+"'");
		sSql = "select ApproveSum,ApproveTerm from ICR_OPINIONINFO where SerialNo = '"+escapeQuotes(sSerialNo)+"'";
        rs = Sqlca.getASResultSet(sSql);
        // If several opinion rows share the SerialNo, the last one read wins. If there are none,
        // both values stay empty.
        while(rs.next()){
        	sApproveSum = rs.getString("ApproveSum");
        	sApproveTerm = rs.getString("ApproveTerm");
        }
        rs.getStatement().close();
        if(sApproveSum == null) sApproveSum = "";
        if(sApproveTerm == null) sApproveTerm = "";
        // An empty sum or term is still written, so a missing opinion clears APPROVESUM and
        // APPROVETERM. UPDATED_DATE takes the database's sysdate.
        Sqlca.executeSQL("Update Business_apply set APPROVESUM = '"+escapeQuotes(sApproveSum)+"',APPROVETERM = '"+escapeQuotes(sApproveTerm)+"',UPDATED_DATE = sysdate where SerialNo = '"+escapeQuotes(sObjectNo)+"'");
        return "";
	}

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
