/*
 * Records an appointment for a credit application from a SOAP request body. execute reads ApplyNo
 * and calls check, which rejects applications that already have a loan or a contract and copies
 * the number into applyNo for every later query. execute then writes an apply_remark row tied to
 * the newest open flow task and sets business_apply status 004001. Both writes are committed
 * together at the end of execute.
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
 * Description: 预约录入交易
 */
public class AppointmentTranscation extends AbstractTranscation{
	
	/**
	 * A nonzero count from either query makes check throw a SoapException.
	 */
	private String queryAL = "select count(*) from acct_loan where baserialno=?";
	private String queryBC = "select count(*) from business_contract where BASERIALNO=?";
	
	private String updateLocationSql = "update business_apply set STATUS='004001' where serialno=? ";
	
	/**
	 * Open tasks have a null or empty endtime. Sorting by descending serialno makes the first row,
	 * the only one read, the newest open task.
	 */
	private String queryFlowTask = 
		"select * from flow_task where objectno=? and objecttype=? and (endtime is null or endtime='') "+
		"order by serialno desc";
	
	private final String insertApplyRemark = "insert into apply_remark "+
	"(SERIALNO,TASKNO,OBJECTTYPE,OBJECTNO,FLOWNO,PHASENO,PHASENAME,REASON,CONTENT,SOURCE,ISINUSE,INPUTUSERID,INPUTDATE) values "+
	" (?,?,?,?,?,?,?,?,?,?,?,?,?)";
	
	private Log logger = ARE.getLog();
	
	private String tmApplyNo = "";
	private String applyNo = "";
	
	private Connection connection = null;
	
	@Override
	public void execute() throws Exception{
		
		connection = getDBConnection();

		PreparedStatement psQuery = null;
		
		try{
			Object oApplyNo  = getFieldValue(requestBody, "ApplyNo");
			if(oApplyNo == null){
				throw new Exception("未获取到预约地址的的申请编号!");
			}
			
			tmApplyNo = String.valueOf(oApplyNo);
			
			logger.info("开始处理校验预约申请，处理的申请编号为["+tmApplyNo+"]!");
			
			this.check();
			
			psQuery = connection.prepareStatement(queryFlowTask);
			
			getFieldValue(requestBody, "AppointmentDate");
			getFieldValue(requestBody, "AppointmentStore");
			
			// String.valueOf stores a missing Remark as the text null rather than SQL NULL.
			String remark = String.valueOf(getFieldValue(requestBody, "Remark"));
			
			// This is a fallback task key from the same query, replaced below when a row exists.
			// With no open task, the flow, phase and phase-name columns are written as empty
			// strings.
			String ftSerialNo = InterfaceHelper.getFirstStringValue(connection, queryFlowTask, new Object[]{applyNo,"PACBCreditApply"} );
			
			String serialNo = DBKeyHelp.getSerialNo("APPLY_REMARK", "SERIALNO","yyyyMMdd","00000000",new Date(),null);
			InterfaceHelper.setPreparedStatement(psQuery, new Object[]{applyNo,"PACBCreditApply"});
			ResultSet rsQuery = psQuery.executeQuery();
			String flowNo = "";
			String phaseNo = "";
			String phaseName = "";
			if(rsQuery.next()){
				ftSerialNo = rsQuery.getString("serialno");
				flowNo = rsQuery.getString("flowNo");
				phaseNo = rsQuery.getString("phaseNo");
				phaseName = rsQuery.getString("phaseName");
			}
			
			// REASON gets 02, SOURCE 20, ISINUSE 1 and INPUTUSERID OPS. OBJECTNO takes the raw
			// request value.
			AbstractTranscation.executeUpdate(insertApplyRemark, connection, serialNo,ftSerialNo,"PACBCreditApply",oApplyNo,flowNo,phaseNo,phaseName,"02",remark,"20","1","OPS",InterfaceHelper.getToday("/"));
			AbstractTranscation.executeUpdate(updateLocationSql, connection, applyNo);
			this.setRtnMessage("0000", "");
			// An exception before this line leaves both writes uncommitted on this connection.
			connection.commit();
			
		}finally{
			if(psQuery != null) {psQuery.close();}
		}
	}
	
	/**
	 * 预约校验
	 * @throws Exception
	 */
	private final void check() throws Exception{
		// Committing after the two reads and rolling back on failure leave no open work before
		// execute writes. Any non-SoapException is rewrapped as SERVER_ERROR_999999.
		try {
			
			applyNo = tmApplyNo;
			
			//已进入还款流程的校验
			int alCount = this.getFirstIntValue(queryAL, connection, applyNo);
			if(alCount > 0){
				throw new SoapException(SoapErrorMessage.APPLY_ERROR_100002,tmApplyNo);
			}
			
			//已进入签订合同流程的校验
			int bcCount = this.getFirstIntValue(queryBC, connection, applyNo);
			if(bcCount > 0){
				throw new SoapException(SoapErrorMessage.SERVER_ERROR_999999,"申请签订合同");
			}
			
			connection.commit();
		} catch (Exception ex) {
			try {
				if (connection != null) connection.rollback();
			} catch (Exception e) {}
			ex.printStackTrace();

			if (ex instanceof SoapException)  throw ((SoapException) ex);
			throw new SoapException(SoapErrorMessage.SERVER_ERROR_999999,ex.getMessage());
		}
	}
	
	/**
	 * Splits by position into yyyy-MM-dd HH:mm:ss, so a yyyyMMddHHmmss input gains dashes and
	 * colons. Input shorter than twelve characters throws StringIndexOutOfBoundsException.
	 */
	private final String getFormatTime(String time){
		String year = time.substring(0,4);
		String month = time.substring(4,6);
		String dat = time.substring(6, 8);
		String hh = time.substring(8,10);
		String mm = time.substring(10, 12);
		String ss = time.substring(12);
		return year+"-"+month+"-"+dat+" "+hh+":"+mm+":"+ss;
	}
	
}
