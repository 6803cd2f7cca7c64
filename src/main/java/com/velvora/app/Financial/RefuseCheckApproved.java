/*
 * Reads the flow task for SerialNo and, based on its phase, sets the linked application's Status
 * and ApproveStatus '3000'. Phase 0040 gives Status 300000, and any phase beginning with 005 gives
 * 340000. Any other phase leaves the application unchanged, and the method returns "Success" in
 * every case.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class RefuseCheckApproved extends Bizlet {

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	    public Object run(Transaction Sqlca) throws Exception {
		String SerialNo = (String)this.getAttribute("SerialNo");
		if(SerialNo==null) SerialNo = "";
		System.out.println("流程流水号："+SerialNo);
		String sPhaseNo = "";
		String sObjectNo = "";
		String sSql = "";
	    ASResultSet rs = null;
	    sSql = "SELECT OBJECTNO,PHASENO FROM FLOW_TASK WHERE SERIALNO = '"+escapeLiteral(SerialNo)+"'";
	    rs = Sqlca.getASResultSet(sSql);
	    // Only the first matching task is read. With no match, both fields stay empty and neither
	    // update runs.
	    if (rs.next())
	    {
	    	sObjectNo = DataConvert.toString(rs.getString("OBJECTNO"));
	    	sPhaseNo = DataConvert.toString(rs.getString("PHASENO"));
	    }
		rs.getStatement().close();
		if ("0040".equals(sPhaseNo)) {
			Sqlca.executeSQL("UPDATE BUSINESS_APPLY SET STATUS = '300000',APPROVESTATUS = '3000',UPDATED_DATE = sysdate WHERE SERIALNO = '"+escapeLiteral(sObjectNo)+"'");
		}else if (sPhaseNo.startsWith("005")) {
			Sqlca.executeSQL("UPDATE BUSINESS_APPLY SET STATUS = '340000',APPROVESTATUS = '3000',UPDATED_DATE = sysdate WHERE SERIALNO = '"+escapeLiteral(sObjectNo)+"'");
		}
		return "Success";
	}

}
