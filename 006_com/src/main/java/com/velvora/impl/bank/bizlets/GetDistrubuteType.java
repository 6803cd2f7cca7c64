/*
 * Reads the distribution type configured for a flow phase in FLOW_MODEL, falling back to 'HAND'
 * when the phase has no row or its value is null or empty.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class GetDistrubuteType extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sFlowNo =  (String)getAttribute("FlowNo");
		String sPhaseNo = (String)getAttribute("PhaseNo");
		if (sFlowNo == null) sFlowNo = "";
		if (sPhaseNo == null) sPhaseNo = "";
		String sSql = "";
        ASResultSet rs = null;
        String tDistributeType = ""; //分配方式
        String sRetn = "";
        sSql="select DistributeType from FLOW_MODEL where FlowNo='"+sFlowNo.replace("'", "''")+"' and PhaseNo='"+sPhaseNo.replace("'", "''")+"' ";			
        rs = Sqlca.getASResultSet(sSql);
        // Only the first row for the FlowNo/PhaseNo pair is read.
        if(rs.next()) {
        	tDistributeType = rs.getString(1); //分配方式
        }
        
        rs.getStatement().close();
	
        // A row can exist with a null DistributeType, so null is cleared before equals is called;
        // no row, null and empty all end as 'HAND'.
        if(tDistributeType == null) tDistributeType = "";
        if(tDistributeType.equals("")) tDistributeType = "HAND"; //默认为手工
        
        sRetn = tDistributeType;
        return sRetn;
	}

}
