/*
 * Handles two stream check actions on a loan object, chosen by ActionType. Action 010 finishes a
 * check. It needs at least one flow_opinion row for the task, then sets stream status 010 on the
 * object and on both the task and its related task. It also copies the checked amount into
 * ANALYST_INFO and stamps the task's end time. Action 020 refuses when the object's stream status
 * is already 020; otherwise it marks object and task 020 and inserts a new review task.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

/**
 * 批量联贷流水认定任务提交
 */
public class SubmitStreamCheck extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		//获取参数：借据流水号，流水号，操作类型
		String sObjectNo = DataConvert.toString((String) this.getAttribute("ObjectNo"));
		String sSerialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));
		String sActionType = DataConvert.toString((String) this.getAttribute("ActionType"));	
		//流水核查完成
		if(sActionType.equals("010")){
			//意见为空，提示填写
			if(Integer.valueOf(queryString(Sqlca, "Select count(1) from flow_opinion where serialno=?", new String[]{sSerialNo}))==0){
				return "noOpinion";
			}
			streamCheckFinish(sObjectNo,sSerialNo,Sqlca);
	    //提交流水核查任务
	    } else if (sActionType.equals("020")) {
	    	// A status of 020 means the check was already submitted, so a second submit returns
	    	// "noReSubmit". Any other ActionType falls through to "OK" with no changes.
	    	if(DataConvert.toString(queryString(Sqlca, "Select Stream_Status from flow_object where objectNo=?", new String[]{sObjectNo})).equals("020")){
	    		return "noReSubmit";
	    	}
	    	submitToStreamCheck(sObjectNo,sSerialNo,Sqlca);
	    	
	    }
		return "OK";
	}
	
	    
	private void submitToStreamCheck(String sObjectNo, String sSerialNo,Transaction Sqlca) throws Exception{
		String sSql = "";
		String sActualBeginTime="";
    	// Current time formatted as yyyy/MM/dd HH:mm:ss, used as the new task's BEGINTIME.
    	String sActualFinishTime=DateTools.getDateTime(new Date(), "yyyy/MM/dd HH:mm:ss");
		String sPhaseNo=""; 
		String sStreamStatus="";
		String sPriploce = "";
		// The phase comes from the task that the given task points to through relativeSerialno.
		// 0050 maps to 100, 0020 to 110 and anything else to 120, and the result goes into
		// OTHER_PRI of the new task.
		sPhaseNo = DataConvert.toString(queryString(Sqlca, "Select PhaseNo from Flow_Task  where SerialNo=(Select relativeSerialno from Flow_task t where t.SerialNo=?)", new String[]{sSerialNo}));
		if(sPhaseNo.equals("0050")){
			sStreamStatus = "100";
		}else if(sPhaseNo.equals("0020") ){
			sStreamStatus = "110";
		}else{
			sStreamStatus = "120";
		}
		//提交借据表
		sSql = "Update Flow_Object set STREAM_STATUS='020' where ObjectNo=?";
		executeUpdate(Sqlca, sSql, new String[]{sObjectNo});
		//提交任务表
		sSql = "Update Flow_Task set STREAM_STATUS='020' where SerialNo=?";
		executeUpdate(Sqlca, sSql, new String[]{sSerialNo});
		//提交生成联贷流水认定任务
		String sNewSerialNo = DBFunction.getSerialNo("FLOW_TASK","SERIALNO", Sqlca);
    	String sAutoDecision = queryString(Sqlca, "Select AutoDecision from flow_task where serialno=?", new String[]{sSerialNo});
    	sSql =" insert into flow_task (SERIALNO, OBJECTNO, OBJECTTYPE, RELATIVESERIALNO, FLOWNO, FLOWNAME, PHASENO, PHASENAME, " +
    		  "PHASETYPE, APPLYTYPE, USERID, USERNAME, ORGID, ORGNAME, BEGINTIME, ENDTIME, PHASECHOICE, PHASEACTION, PHASEOPINION, " +
    		  "PHASEOPINION1, PHASEOPINION2, PHASEOPINION3, PHASEOPINION4, CHECKLISTRESULT, AUTODECISION, RISKSCANRESULT, STANDARDTIME1, STANDARDTIME2, " +
    		  "COSTLOB, ACTUALBEGINTIME, UNTREADFLAG, PUTOUTTOTALTIME,OTHER_PRI,STREAM_STATUS)" +
    		  "values (?, ?, 'CBCreditApply', ?, 'CB0051', '借贷联动贷款流程', " +
    		  "'0120', '流水审核', '0300', 'DESApply', 'OPS', 'OPS', '1', '示例机构', ?, '', '', '提交任务', '', " +
    		  "'', '', '', '', '', ?, '', '7200', '7200', '0', '', '', '',?,'020')";
    	executeUpdate(Sqlca, sSql, new String[]{sNewSerialNo, sObjectNo, sSerialNo, sActualFinishTime, sAutoDecision, sStreamStatus});
	}
	
	
	private void streamCheckFinish(String sObjectNo, String sSerialNo,Transaction Sqlca) throws Exception{
		String sSql = "";
		String sActualBeginTime="";
    	// Finish time in the same yyyy/MM/dd HH:mm:ss format, written to the current task's
    	// EndTime.
    	String sActualFinishTime=DateTools.getDateTime(new Date(), "yyyy/MM/dd HH:mm:ss");
    	String sCheckSum ="";
    	String sPriploce = "";
    	String sRelativeSeriolno="";
    	// Reads the checked amount from the opinion and the related task's serial, so that both
    	// tasks can be set to 010 in one update.
    	sCheckSum = DataConvert.toString(queryString(Sqlca, "Select CHECK_STREAM_SUM from flow_opinion where serialno=?", new String[]{sSerialNo}));
    	sRelativeSeriolno = DataConvert.toString(queryString(Sqlca, "Select RelativeSerialno from Flow_task where serialno=?", new String[]{sSerialNo}));
	   	//提交借据表，将联贷流水状态调整为010已经提交
    	sSql = "Update Flow_Object set STREAM_STATUS='010' where ObjectNo=?";
		executeUpdate(Sqlca, sSql, new String[]{sObjectNo});
		//联贷流水任务状态调整为完全认定
		sSql = "Update Flow_Task set STREAM_STATUS='010' where SerialNo in(?,?)";
		executeUpdate(Sqlca, sSql, new String[]{sSerialNo, sRelativeSeriolno});
		//调整合同金额为流水核定金额
		sSql = "Update ANALYST_INFO set businessmoney=? where objectno=?";
		// businessmoney for the object is overwritten with the checked amount read from the
		// opinion, bound as a string.
		executeUpdate(Sqlca, sSql, new String[]{sCheckSum, sObjectNo});
		//修改流水核查任务完成时间
		sSql = "Update Flow_task set EndTime=?" +
		" Where SerialNo=?";
		// Only the current task gets the end time; the related task keeps its own.
		executeUpdate(Sqlca, sSql, new String[]{sActualFinishTime, sSerialNo});
	}

	private static int executeUpdate(Transaction Sqlca, String sSql, String[] params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	private static String queryString(Transaction Sqlca, String sSql, String[] params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			try {
				// First column of the first row, or null for no rows.
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
		
		
}
