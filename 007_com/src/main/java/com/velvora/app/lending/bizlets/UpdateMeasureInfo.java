/*
 * Records which user handled a call record at a given phase and returns the record's serial
 * number. The phase number picks one of three handler columns in CALL_INFO.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateMeasureInfo extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String)this.getAttribute("ObjectNo");//业务流水号
		String sUserID = (String)this.getAttribute("UserID");//办理人
		String sPhaseNo = (String)this.getAttribute("PhaseNo");
		// Keeps only the text before the first space, so "u01 Name" becomes "u01".
		if(sUserID != null && !"".equals(sUserID))
			sUserID = sUserID.split(" ")[0].trim();
		if(sUserID == null && "".equals(sUserID)) return sObjectNo;
		if(sObjectNo ==null) sObjectNo="";
		if(sUserID ==null) sUserID ="";
		// Phase codes must match exactly. Any other phase, including null, runs no update and only
		// returns the serial number.
		if("0020".equals(sPhaseNo))
			Sqlca.executeSQL(" update CALL_INFO set MeasureApprover = '"+sUserID.replace("'", "''")+"' where SerialNo='"+sObjectNo.replace("'", "''")+"'");
		if("0030".equals(sPhaseNo))
			Sqlca.executeSQL(" update CALL_INFO set MeasureExecute = '"+sUserID.replace("'", "''")+"' where SerialNo='"+sObjectNo.replace("'", "''")+"'");
		if("0040".equals(sPhaseNo))
			Sqlca.executeSQL(" update CALL_INFO set ResultApprover = '"+sUserID.replace("'", "''")+"' where SerialNo='"+sObjectNo.replace("'", "''")+"'");
		return sObjectNo;
	}

}
