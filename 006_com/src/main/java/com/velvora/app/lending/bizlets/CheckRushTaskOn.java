/*
 * Decides whether a user may take a flow task. It reads the phase of the open task with the given
 * serial number. If the phase is 0070 or 0040, it counts that user's CBCreditApply tasks on the
 * same object in the other of those two phases. A nonzero count returns "No"; every other case
 * returns "yes".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class CheckRushTaskOn extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception{
		//将空值转化为空字符串
	    //  对象编号
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		//  用户编号
		String sUserID = (String)this.getAttribute("UserID");
		//  任务流水号
		String sSerialNo = (String)this.getAttribute("SerialNo");
	    
	    String sReturn = "yes";
	    if(sObjectNo == null) sObjectNo = "";
	    if(sUserID == null) sUserID = "";
	    if(sSerialNo == null) sSerialNo = "";
	    // Only an unfinished task, one with a null or empty endtime, yields a phase, so a closed
	    // or unknown serial number matches neither branch and leaves "yes".
	    String sPhaseNo = Sqlca.getString("select phaseno from flow_task where serialno = '"+escape(sSerialNo)+"'" +
	    		" and ( endtime is null or endtime = '')");
	    //同一用户不能同时处理0040与0070两个阶段的任务
	    if("0070".equals(sPhaseNo)){
	    	// sPhaseNo is reused to hold the count as text, so only the exact string "0" lets the
	    	// user through.
	    	sPhaseNo =Sqlca.getString("select count(*) from flow_task where objectno = '"+escape(sObjectNo)+"' and ObjectType = 'CBCreditApply'"+
					" and PhaseNo = '0040'"+" and UserID = '"+escape(sUserID)+"'");
            if(!"0".equals(sPhaseNo))sReturn = "No";
	    }else if("0040".equals(sPhaseNo)){
	    	sPhaseNo =Sqlca.getString("select count(*) from flow_task where objectno = '"+escape(sObjectNo)+"' and ObjectType = 'CBCreditApply'"+
					" and PhaseNo = '0070'"+" and UserID = '"+escape(sUserID)+"'");
            if(!"0".equals(sPhaseNo))sReturn = "No";
	    }
		return sReturn;
	}

	/**
	 * Doubles each single quote so the value stays inside its quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil.
	 */
	private static String escape(String sValue) {
		return sValue == null ? null : sValue.replaceAll("'", "''");
	}
}
