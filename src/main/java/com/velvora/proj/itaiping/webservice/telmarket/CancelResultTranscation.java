/*
 * Cancels a credit application from a SOAP request. execute reads ApplyNo, and check then reads
 * CancelResult, rejects applications with a loan or contract, and allows only 1 or 2. execute
 * loads the newest open flow task and refuses if its phase is 2000. Result 2 clears that task's
 * deal flag. Result 1 closes the task, opens a new phase-2000 task and moves Flow_Object to phase
 * 2000. All writes share one connection and are committed once at the end.
 */
package com.velvora.proj.itaiping.webservice.telmarket;

import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.p2p.interfac.InterfaceHelper;
import com.velvora.proj.itaiping.webservice.SoapErrorMessage;
import com.velvora.proj.itaiping.webservice.SoapException;
import com.velvora.proj.itaiping.webservice.server.AbstractTranscation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

/**
 * Description: 申请取消交易
 */
public class CancelResultTranscation extends AbstractTranscation{
	
	private Log logger = ARE.getLog();
	
	private Connection connection = null;

	private final String queryApply = "select serialno from business_apply where SerialNo=? and SALES_CHANNEL=?";

	private String queryAL = "select count(*) from acct_loan where baserialno=?";
	private String queryBC = "select count(*) from business_contract where BASERIALNO=?";
	
	private String queryRefuse = 
		 "select count(*) from business_contract where objectno=? and objecttype=? and phaseNo=?";
	
	/**
	 * Only tasks with a null endtime count as open, and the newest by serialno comes first.
	 */
	private String queryFlowTask = 
		 "select * from flow_task where objectno=? and objecttype=? and endtime is null order by serialno desc";
	
	private final String updateFlowTask = "update flow_Task set dealflag='0' where serialno=?";
			
	private final String updateFlowTask1 = "update flow_Task set endTime=to_char(sysdate,'yyyy/mm/dd hh24:mi:ss') where serialno=?";
	
	private final String insertFlowTask = " insert into Flow_Task(SerialNo, ObjectType, ObjectNo, RelativeSerialNo, PhaseType, ApplyType, FlowNo, FlowName, PhaseNo, PhaseName, UserID, UserName, OrgID, OrgName, BegInTime) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";		   
	
	private final String updateFlowObject = " Update Flow_Object set PhaseType = ?, PhaseNo = ?, PhaseName = ? where ObjectType = ? and ObjectNo = ?";
	
	private String tmApplyNo = "";
	
	private String applyNo = "";
	/**
	 * check fills this from CancelResult, and execute reads it to choose a branch, so check must
	 * run before that choice.
	 */
	private String cancel = "";
	
	@Override
	public void execute() throws Exception{
		
		connection = getDBConnection();
		
		tmApplyNo = this.getFieldStringValue(requestBody, "ApplyNo");
		// Null and empty ApplyNo are both rejected before any database work.
		if(tmApplyNo == null||"".equals(tmApplyNo)){
			throw new Exception("未获取到取消的申请编号!");
		}

		logger.info("开始处理申请取消交易，处理的申请编号为["+tmApplyNo+"]!");
		
		this.check();
		
		applyNo = tmApplyNo;
		
		String ftSerialNo = "";
		String phaseNo = "";
		
		//查询流程信息
		PreparedStatement psQuery = null;
		try{
			psQuery = connection.prepareStatement(queryFlowTask);
			InterfaceHelper.setPreparedStatement(psQuery, new Object[]{applyNo,"PACBCreditApply"});
			ResultSet rsQuery = psQuery.executeQuery();
			// An application with no open task fails here, so neither branch runs.
			if(rsQuery.next()){
				ftSerialNo = rsQuery.getString("serialno");
				phaseNo = rsQuery.getString("phaseNo");
			}else{
				throw new Exception("未找到相关的流程信息");
			}
			rsQuery.close();
			// A repeated cancel with result 1 stops here. That branch inserts an open task at
			// phase 2000, which is the newest open task on the next call.
			if("2000".equals(phaseNo)){
				throw new Exception("当前申请已经被拒绝,不允许发起本交易!");
			}

		}finally{
			if(psQuery != null) psQuery.close();
		}
		
		//CancelResult为2时重置当前流程任务的处理标志
		if("2".equals(cancel)){
			PreparedStatement psUpdate = null;
			try{
				psUpdate = connection.prepareStatement(updateFlowTask);
				psUpdate.setString(1,ftSerialNo);
				psUpdate.executeUpdate();
			}finally{
				if(psUpdate != null) psUpdate.close();
			}
			
		}else{
			PreparedStatement psUpdateFT = null;
			PreparedStatement psInsertFT = null;
			PreparedStatement psUpdateFO = null;
			try{
				psUpdateFT = connection.prepareStatement(updateFlowTask1);
				psInsertFT = connection.prepareStatement(insertFlowTask);
				psUpdateFO = connection.prepareStatement(updateFlowObject);
				
				// The old task is closed first and then linked as RelativeSerialNo of the new
				// task.
				psUpdateFT.setString(1,ftSerialNo);
				psUpdateFT.executeUpdate();
				
				String nowFtSerialNo = DBKeyHelp.getSerialNo("FLOW_TASK", "SERIALNO","yyyyMMdd","00000000",new Date(),null);
				InterfaceHelper.setPreparedStatement(psInsertFT, 
						new Object[]
				        {
							nowFtSerialNo,
							"PACBCreditApply", applyNo, ftSerialNo,
							"2000", "PACBCreditApply", "PA0100",
							"P2P电销新业务流程", "2000", "客户取消",
							"OPS","OPS","", "", InterfaceHelper.getToday("/")+" "+InterfaceHelper.getNow(":")
						}
				);
				psInsertFT.executeUpdate();
				
				// The parameters fill PhaseType, PhaseNo and PhaseName, then the ObjectType and
				// ObjectNo filter.
				InterfaceHelper.setPreparedStatement(psUpdateFO, new Object[]{"2000", "2000", "客户取消", "PACBCreditApply", applyNo});
				psUpdateFO.executeUpdate();
				
				// Return code 0000 is set only in this branch, for CancelResult 1.
				this.setRtnMessage("0000", "");
				
			}finally{
				if(psUpdateFT != null) psUpdateFT.close();
				if(psInsertFT != null) psInsertFT.close();
				if(psUpdateFO != null) psUpdateFO.close();
			}
		}
		
		// One commit covers whichever branch ran.
		connection.commit();
		
		logger.info("处理申请取消交易完成，处理的申请编号为["+tmApplyNo+"]!");
	}
	
	/**
	 * 取消校验，CancelResult只能为1或2
	 * @throws SoapException
	 */
	private void check() throws SoapException{
		try {
			
			applyNo = tmApplyNo;
			
			cancel = this.getFieldStringValue(requestBody, "CancelResult");
			
			//已进入还款流程的校验
			int alCount = this.getFirstIntValue(queryAL, connection, applyNo);
			if(alCount > 0){
				throw new SoapException(SoapErrorMessage.APPLY_ERROR_100002,tmApplyNo);
			}
			
			//已进入签订合同的校验
			int bcCount = this.getFirstIntValue(queryBC, connection, applyNo);
			if(bcCount > 0){
				throw new SoapException(SoapErrorMessage.SERVER_ERROR_999999,"申请签订合同");
			}
			
			
			// isInArray limits CancelResult to 1 or 2. The loan and contract checks run first, so
			// their error is the one reported when both apply.
			if(!InterfaceHelper.isInArray(cancel, new String[]{"1","2"})){
				throw new SoapException(SoapErrorMessage.SERVER_ERROR_999999,"取消原因只能为1,2两种!");
			}

		} catch (Exception ex) {
			// SoapExceptions pass through unchanged; others become SERVER_ERROR_999999 carrying
			// their message.
			if (ex instanceof SoapException)  throw ((SoapException) ex);
			throw new SoapException(SoapErrorMessage.SERVER_ERROR_999999,ex.getMessage());
		}
	}
	
}
