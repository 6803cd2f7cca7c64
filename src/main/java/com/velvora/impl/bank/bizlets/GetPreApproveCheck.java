/*
 * Answers "N" when the latest finished phase-0020 task of an object ended in a rejection or
 * return, and "Y" otherwise.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class GetPreApproveCheck extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		/**参数获取*/
    	String sObjectType = (String)this.getAttribute("ObjectType");
    	String sObjectNo = (String)this.getAttribute("ObjectNo");
    	String sSerialNo = (String)this.getAttribute("SerialNo");
    	if(sObjectType == null) sObjectType = "";
    	if(sObjectNo == null) sObjectNo = "";
    	if(sSerialNo == null) sSerialNo = "";
    	
    	String sReturn = null;
    	String sSql = null;
    	PreparedStatement pstmt = null;
    	ResultSet rs = null;
    	String sFlowNo = null;
    	String sPhaseAction = null;
    	
    	// Unfinished tasks are excluded, and ordering by EndTime descending makes the first row,
    	// the only one read, the most recent finished task.
    	sSql = " select FlowNo, PhaseAction from Flow_Task where ObjectType = ? and ObjectNo = ? and PhaseNo = ? and EndTime is not null order by EndTime desc";
    	pstmt = Sqlca.getConnection().prepareStatement(sSql);
    	pstmt.setString(1, sObjectType);
    	pstmt.setString(2, sObjectNo);
    	pstmt.setString(3, "0020");
    	rs = pstmt.executeQuery();
    	if(rs.next()){
    		sFlowNo = rs.getString("FlowNo");
    		sPhaseAction = rs.getString("PhaseAction");
    	}
    	if(sFlowNo == null) sFlowNo = "";
    	if(sPhaseAction == null) sPhaseAction = "";
    	rs.close();
    	pstmt.close();
    	// With no finished task the action stays empty, so the answer is "Y".
    	if("审核拒绝".equals(sPhaseAction) || "审核退回".equals(sPhaseAction)){
    		sReturn = "N";
    	}else{
    		sReturn = "Y";
    	}
    	return sReturn;
	}

}
