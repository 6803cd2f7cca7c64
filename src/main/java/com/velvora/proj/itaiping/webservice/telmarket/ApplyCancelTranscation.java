/*
 * Cancels a credit application. It reads ApplyNo from the request body, and check() rejects it
 * when acct_loan or business_contract rows already reference it. It then finds the application's
 * open flow task, marks that task's existing apply_remark rows as not in use, and inserts a new
 * remark carrying CancelRemark. All work runs on one connection from getDBConnection, and the
 * commit comes only after both writes and the success return code.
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
 * 业务：申请取消(ApplyCancel)<BR/>
 */
public class ApplyCancelTranscation extends AbstractTranscation{
	
	private String queryAL = "select count(*) from acct_loan where baserialno=?";
	private String queryBC = "select count(*) from business_contract where BASERIALNO=?";
	/**
	 * Only open tasks (endtime null) are selected, newest serialno first, so the first row is the
	 * current task.
	 */
	private String queryFlowTask = "select * from flow_task where objectno=? and objecttype=? and endtime is null order by serialno desc";
	private final String insertApplyRemark = "insert into apply_remark (SERIALNO,TASKNO,OBJECTTYPE,OBJECTNO,FLOWNO,PHASENO,PHASENAME,REASON,CONTENT,SOURCE,ISINUSE,INPUTUSERID,INPUTDATE) values  (?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private final String updateApplyRemark = "update apply_remark set isinuse='0' where taskno=?";
	
	private Log logger = ARE.getLog();
	
	private String tmApplyNo = "";
	private String applyNo = "";
	private Connection connection = null;
	@Override
	public void execute() throws Exception {
		// The connection must be set before check(), which runs its count queries on it.
		connection = getDBConnection();
		Object oApplyNo = getFieldValue(requestBody, "ApplyNo");
		if(oApplyNo==null){
			throw new Exception("未获取到取消的申请编号!");
		}
		tmApplyNo = String.valueOf(oApplyNo);
		logger.info(new StringBuilder("开始处理申请取消交易，处理的申请编号为[").append(tmApplyNo).append("]!").toString());
		check();
		
		String.valueOf(getFieldValue(requestBody, "CancelCode"));
		String cancelRemark = String.valueOf(getFieldValue(requestBody, "CancelRemark"));		

		PreparedStatement psInsert	= null;
		PreparedStatement psQuery	= null;
		PreparedStatement psUpdate	= null;
		try{					
			
			/**
			 * 1、取流程相关信息
			 * 2、新增申请备注
			 */
			
			String ftSerialNo	= "";
			String flowNo		= "";
			String phaseNo		= "";
			String phaseName	= "";
			
			psInsert	= connection.prepareStatement(insertApplyRemark);
			psQuery		= connection.prepareStatement(queryFlowTask);
			psUpdate	= connection.prepareStatement(updateApplyRemark);
			// applyNo was copied from tmApplyNo inside check(); it is bound together with the
			// fixed object type "PACBCreditApply".
			InterfaceHelper.setPreparedStatement(psQuery, applyNo,"PACBCreditApply");
			ResultSet rsQuery = psQuery.executeQuery(); 
			// With no open flow task, an exception is thrown before any row is written.
			if(rsQuery.next()){
				ftSerialNo = rsQuery.getString("serialno");
				flowNo = rsQuery.getString("flowNo");
				phaseNo = rsQuery.getString("phaseNo");
				phaseName = rsQuery.getString("phaseName");
			}
			else{
				throw new Exception("未找到相关的流程信息");
			}
			rsQuery.close();
			// Earlier remarks for the same task are set to isinuse '0' before the new remark is
			// inserted with ISINUSE "1", so only the newest remark stays in use.
			InterfaceHelper.setPreparedStatement(psUpdate, ftSerialNo );
			psUpdate.executeUpdate();
			
			// DBKeyHelp produces the SERIALNO key for the new APPLY_REMARK row.
			String serialNo = DBKeyHelp.getSerialNo("APPLY_REMARK", "SERIALNO", "yyyyMMdd", "00000000",new Date(), null);
			InterfaceHelper.setPreparedStatement(psInsert, serialNo,ftSerialNo,"PACBCreditApply",oApplyNo,flowNo,phaseNo,phaseName,"02",cancelRemark,"20","1","OPS",InterfaceHelper.getToday("/"));
			
			psInsert.executeUpdate();

			setRtnMessage("0000","");
			
			// A throw at any earlier step skips this commit, so the update and insert are
			// committed together or not at all by this method.
			connection.commit();				
		}finally{
			if(psQuery!=null){
				psQuery.close();
			}
			if(psInsert!=null){
				psInsert.close();
			}
			if(psUpdate!=null){
				psUpdate.close();
			}
		}
	}

	/**
	 * A count above 0 in acct_loan raises APPLY_ERROR_100002, and a count above 0 in
	 * business_contract raises SERVER_ERROR_999999. A SoapException passes through unchanged; any
	 * other exception is wrapped into SERVER_ERROR_999999 with its message.
	 */
	private void check() throws SoapException{
		try{
			applyNo = tmApplyNo;
			int alCount = getFirstIntValue(queryAL, connection, applyNo);
			if(alCount>0){
				throw new SoapException(SoapErrorMessage.APPLY_ERROR_100002,tmApplyNo);
			}
			
			int bcCount = getFirstIntValue(queryBC, connection, applyNo);
			if(bcCount>0){
				throw new SoapException(SoapErrorMessage.SERVER_ERROR_999999,"申请签订合同");
			}
			
		}catch(Exception ex){
			if(ex instanceof SoapException){
				throw (SoapException)ex;
			}else{
				throw new SoapException(SoapErrorMessage.SERVER_ERROR_999999,ex.getMessage());
			}
		}
	}
}
