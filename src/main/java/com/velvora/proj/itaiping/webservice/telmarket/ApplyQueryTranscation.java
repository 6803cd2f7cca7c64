/*
 * Looks up credit applications by any mix of ApplyNo, CustomerID, CertID and customerName, adding
 * one AND condition for each value given and requiring at least one. check() loads the request
 * fields, then execute builds and runs the query on a connection from getDBConnection. For each
 * business_apply row, it reads the two newest flow tasks as the current and previous phase and
 * fetches the current task's opinion from flow_opinion. It adds a QueryResultArray sub-message to
 * the response body for each row, then adds the row count and a customer id after the loop.
 */
package com.velvora.proj.itaiping.webservice.telmarket;

import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.message.Message;
import com.velvora.p2p.interfac.InterfaceHelper;
import com.velvora.proj.itaiping.webservice.SoapErrorMessage;
import com.velvora.proj.itaiping.webservice.SoapException;
import com.velvora.proj.itaiping.webservice.message.SoapMessage;
import com.velvora.proj.itaiping.webservice.server.AbstractTranscation;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * 业务：申请查询<BR/>
 *
 * 输入参数(至少输入一项)：
 * 		ApplyNo				申请编号
 * 		CustomerID			客户号
 * 		CertID				证件编号
 * 		customerName		客户名称
 * 
 * 输出参数：
 * 		ResultNumber		结果数
 * 		CustomerID			客户号
 * 		QueryResultArray	每笔申请：
 * 			ApplyNo					申请号
 * 			Check_Money				征信批复金额
 * 			Check_numberpayments	征信批复期限
 * 			PhaseNo					当前环节编号
 * 			PhaseDesc				当前环节
 * 			PhaseUserID				执行人ID
 * 			PhaseUserName			执行人姓名
 * 			Remark					审批意见
 */
public class ApplyQueryTranscation extends AbstractTranscation{

	/**
	 * The base query joins business_apply to customer_info on customerid. execute appends " and
	 * ..." conditions with ? placeholders, so the parameter order follows the order in which they
	 * are appended.
	 */
	private String queryApplyStatus = "select ba.*,getBusinessName(businessType) as businessName from business_apply ba , customer_info ci where ba.customerid=ci.customerid ";
	/**
	 * Newest serialno first, so row 0 is the current phase and row 1 the previous one.
	 */
	private String queryFlowTask = "select * from flow_Task where objectno=? and objecttype='PACBCreditApply' order by serialno desc ";
	private String updateLocationSql = "";
	
	private Log logger = ARE.getLog();
		
	private String customerId = "";
	private String certId = "";
	private String customerName = "";
	private String tmApplyNo = "";
	private String queryType = "";
	
	private String applyNo = "";
	
	private Connection connection = null;
	@Override
	public void execute() throws Exception {
		ArrayList<String> queryArray = new ArrayList<String>();
		
		connection = getDBConnection();
		check();

		String cust = "";
		
		if(InterfaceHelper.isNotNull(tmApplyNo)){
			applyNo = tmApplyNo;
			// Each condition and its value are added together, so placeholders and parameters stay
			// aligned. For example, with only CustomerID and CertID given, the query ends "and
			// ba.customerid=? and ci.certId=?" with parameters [customerId, certId].
			queryApplyStatus += " and ba.serialno=?";
			queryArray.add(applyNo);
		}
		if(InterfaceHelper.isNotNull(customerId)){
			queryApplyStatus += " and ba.customerid=?";
			queryArray.add(customerId);
			cust = customerId;
		}
		if(InterfaceHelper.isNotNull(certId)){
			queryApplyStatus += " and ci.certId=?";
			queryArray.add(certId);
		}
		if(InterfaceHelper.isNotNull(customerName)){
			queryApplyStatus += " and ci.customerName=?";
			queryArray.add(customerName);
		}
		// When none of the four inputs is present, the method throws before any query runs.
		if(queryArray.size()==0){
			throw new SoapException(SoapErrorMessage.SERVER_ERROR_999999,"传入参数为空，不能执行查询！");
		}
		int resultNumber = 0;
		

		ResultSet rsQuery	= null;
		try{
			rsQuery = getSqlResult(queryApplyStatus, connection, queryArray.toArray());
			while(rsQuery.next()){
				Message message = new SoapMessage();
				message.setMessageId("QueryResultArray");
				resultNumber ++;
				// cust is overwritten on every row, so CustomerID in the response comes from the
				// last row. With no rows it is the requested CustomerID, or "" if none was given.
				cust = rsQuery.getString("CustomerID");
				String qApplyNo = rsQuery.getString("serialNo");
				String	productType	= rsQuery.getString("businessType");
				String	productName	= rsQuery.getString("businessName");
				String	applyDate = rsQuery.getString("InputDate");
				double applySum = rsQuery.getDouble("businessSum");
				int loanTerm = rsQuery.getInt("loanterm");
				// Check_Money and Check_numberpayments are read from the same columns as ApplySum
				// and LoanTerm.
				double check_Money = rsQuery.getDouble("businessSum");//暂时没有
				int check_numberpayments = rsQuery.getInt("loanterm");
				
				String status = rsQuery.getString("ApproveStatus");
				// ApproveStatus "1000" maps to "2"; any other value, including null, maps to "1".
				if("1000".equals(status)){
					status = "2";//通过
				}else{
					status = "1";//未通过
				}
				
				String phaseNo = "";
				String phaseDesc = "";
				String phaseUserID = "";
				String phaseUserName = "";
				String lastPhaseNo = "";
				String lastPhaseDesc = "";
				String lastPhaseUserID = "";
				String lastPhaseUserName = "";
				String flowTaskSerialNo = "";
				
				// 只取最近的两个流程任务：当前环节和上一环节
				ResultSet rsFOQuery = getSqlResult(queryFlowTask, connection, qApplyNo);
				// next() is evaluated before the curRow bound, so at most two rows are read. Row 0
				// fills the current phase and row 1 the previous phase; when there are fewer
				// tasks, the remaining values stay "".
				for(int curRow = 0;rsFOQuery.next()&&curRow<2;curRow++){
					if(curRow==0){
						flowTaskSerialNo = rsFOQuery.getString("serialno");
						phaseNo = rsFOQuery.getString("PhaseNo");
						phaseDesc = rsFOQuery.getString("PhaseName");
						phaseUserID = rsFOQuery.getString("UserID");
						phaseUserName = rsFOQuery.getString("UserName");
					}
					else if(curRow==1){
						lastPhaseNo = rsFOQuery.getString("PhaseNo");
						lastPhaseDesc = rsFOQuery.getString("PhaseName");
						lastPhaseUserID = rsFOQuery.getString("UserID");
						lastPhaseUserName = rsFOQuery.getString("UserName");
					}
				}
				// Closing the statement after each row releases this inner result set before the
				// next application is processed.
				rsFOQuery.getStatement().close();
				String remark = "";
				// getFirstStringValue returns null when flow_opinion has no matching row, so
				// Remark can be null.
				if(flowTaskSerialNo!=null){
					remark = getFirstStringValue("select phaseOpinion2 from flow_opinion where serialno=?",connection,flowTaskSerialNo);
				}
				InterfaceHelper.addField(message, "ApplyNo", qApplyNo, fieldClass);
				InterfaceHelper.addField(message, "ProductType", productType, fieldClass);
				InterfaceHelper.addField(message, "ProductName", productName, fieldClass);
				InterfaceHelper.addField(message, "ApplyDate", applyDate, fieldClass);
				InterfaceHelper.addField(message, "ApplySum", applySum, fieldClass);
				InterfaceHelper.addField(message, "LoanTerm", loanTerm, fieldClass);
				InterfaceHelper.addField(message, "Check_Money", check_Money, fieldClass);
				InterfaceHelper.addField(message, "Check_numberpayments", check_numberpayments, fieldClass);
				InterfaceHelper.addField(message, "Status", status, fieldClass);
				InterfaceHelper.addField(message, "PhaseNo", phaseNo, fieldClass);
				InterfaceHelper.addField(message, "PhaseDesc", phaseDesc, fieldClass);
				InterfaceHelper.addField(message, "PhaseUserID", phaseUserID, fieldClass);
				InterfaceHelper.addField(message, "PhaseUserName", phaseUserName, fieldClass);
				InterfaceHelper.addField(message, "LastPhaseNo", lastPhaseNo, fieldClass);
				InterfaceHelper.addField(message, "LastPhaseDesc", lastPhaseDesc, fieldClass);
				InterfaceHelper.addField(message, "LastPhaseUserID", lastPhaseUserID, fieldClass);
				InterfaceHelper.addField(message, "LastPhaseUserName", lastPhaseUserName, fieldClass);
				InterfaceHelper.addField(message, "Remark", remark, fieldClass);
				this.responseBody.setMessage("QueryResultArray",message);
			}
			// ResultNumber equals the number of business_apply rows walked by the loop above.
			InterfaceHelper.addField(responseBody, "ResultNumber",resultNumber, fieldClass);
			InterfaceHelper.addField(responseBody, "CustomerID",cust, fieldClass);
			this.setRtnMessage("0000", "");
			
		}finally{
			// Closing the statement also closes the main result set, even when a row fails.
			if(rsQuery!=null){
				rsQuery.getStatement().close();
			}
		}		
		
	}

	/**
	 * Reads the inputs with getFieldStringValue, so absent fields become null. A SoapException
	 * passes through unchanged; any other exception is wrapped into SERVER_ERROR_999999 with its
	 * message.
	 */
	private final void check()throws Exception{
		try{
			customerId = getFieldStringValue(requestBody, "CustomerID");
			tmApplyNo = getFieldStringValue(requestBody, "ApplyNo");
			certId = getFieldStringValue(requestBody, "CertID");
			customerName = getFieldStringValue(requestBody, "customerName");
			queryType = getFieldStringValue(requestBody, "QueryType");
			
		}catch(Exception ex){
			if(ex instanceof SoapException){
				throw (SoapException)ex;
			}
			throw new SoapException(SoapErrorMessage.SERVER_ERROR_999999,ex.getMessage());
		}
	}
	
}
