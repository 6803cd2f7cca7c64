/*
 * Checks whether a credit workflow task may move to its next phase. It returns the next phase
 * number when every selected check passes, and otherwise a "0010 Refuse@" string listing numbered
 * reasons. The characters contained in the CheckCode attribute select the checks. queryString and
 * hasRow run each single-parameter lookup and close their statement and result set even when it
 * fails.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
* 功能描述： 信贷流程检查（CB）
*/
public class CBFlowCheck extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		//参数获取
		String sTaskNo = (String) this.getAttribute("SerialNo");
		String sObjectType = (String) this.getAttribute("ObjectType");
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		String sNextPhaseNo = (String) this.getAttribute("NextPhaseNo");		
		// Unlike the other attributes, CheckCode gets no empty default below, so it must be
		// supplied.
		String sCheckCode = (String) this.getAttribute("CheckCode");
		String sBusinessType = queryString(Sqlca, "select BusinessType from business_apply where serialno=?", sObjectNo);
		
		if(sTaskNo==null) sTaskNo="";
		if(sObjectType==null) sObjectType="";
		if(sObjectNo==null) sObjectNo="";
		if(sNextPhaseNo==null) sNextPhaseNo="";
		if(sBusinessType==null) sBusinessType="";
		
		String sSql = "";//--存储临时SQL语句
	    String sCheckResult = "Pass";
		String sPass = "0010 Refuse@";
		int iStep = 1;
		
		//--合同检查
		if(sCheckCode.indexOf("A")>=0){
			if(hasRow(Sqlca, "select SerialNo from FLOW_OPINION where SerialNo=? and CONDITIONFLAG3 = '1'", sTaskNo)){
				sPass="0060";
				sCheckResult = "Pass";
			}
		}
		
		//--审贷会校验
		if(sCheckCode.equals("C")){
			if(hasRow(Sqlca, " select BusinessSum from FLOW_OPINION where SerialNo = ? and BusinessSum > 5000000 ", sTaskNo)){
				sPass="0080";
				sCheckResult = "Pass";
			}
		}
		
		// Whatever the A and C branches set, sPass is reset here to the refusal prefix, and the
		// checks below append to it.
		if(!sPass.startsWith("0010 Refuse@")) sPass = "0010 Refuse@";
		//--信贷审查表是否录入
		if(sCheckCode.indexOf("1")>=0){
	    	sSql = "select SerialNo from FLOW_OPINION where SerialNo=?";
	    	if(!hasRow(Sqlca, sSql, sTaskNo))
	    	{
	    		// The post-increment numbers each failure in order, so when both checks fail the
	    		// result reads "0010 Refuse@1、...#2、...#".
	    		sPass += iStep++; 
	    		sPass+="、意见未签署，请签署对应意见后提交！";
	    		sPass+="#";
	    		sCheckResult = "Refuse";
	    	}
	    }
	
	//--检查业务級別
	if(sCheckCode.indexOf("3")>=0){
			sSql = "select ApproveLevel from BUSINESS_APPLY where SerialNo=? and ApproveLevel is not null";
		    if(!hasRow(Sqlca, sSql, sObjectNo)){
	    		sPass += iStep++; 
	    		sPass+="、该笔业务对应业务级别不正确，请进行自动决策或手工修正！";
	    		sPass+="#";
	    		sCheckResult = "Refuse";
	    	} 
	}
	
		sCheckCode.indexOf("6");
	// The result is still Pass only when no selected check appended a failure, and the accumulated
	// message is then replaced by the next phase number.
	if(sCheckResult.equals("Pass"))
		sPass = sNextPhaseNo;
	
		return sPass;
	}

	/**
	 * Returns the first column of the first row, or null when the query finds no row.
	 */
	private static String queryString(Transaction Sqlca, String sSql, String sParam) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			ps.setString(1, sParam);
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * True when the query returns at least one row; the row's values are not read.
	 */
	private static boolean hasRow(Transaction Sqlca, String sSql, String sParam) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			ps.setString(1, sParam);
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next();
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

}
