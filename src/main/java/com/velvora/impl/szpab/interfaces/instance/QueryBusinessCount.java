/*
 * Looks up a customer's counts and amounts per business type for an ESB request and returns them
 * as rows under ASMAIN_1540_ARRAY. execute hands the map built by getDataClause to the transaction
 * to form the response. getDataClause reports its outcome only through the RET_MSG, RET_STATUS and
 * RET_CODE entries that esbTransactionPut writes into the transaction's constantsList. The
 * customer is resolved first by core client number and then by certificate type and number; if
 * neither finds one, the result is a success status with an empty body.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class QueryBusinessCount implements IExecuteUnit{

	public CompositeData execute(CompositeData requestInstance,ESBTransaction esbTransaction,Transaction dbTransaction)throws Exception{
		// getDataClause is evaluated as an argument, so every status write it makes is done before
		// getResponseCompositeData is called.
		return esbTransaction.getResponseCompositeData(getDataClause(requestInstance, esbTransaction, dbTransaction), dbTransaction.conn);
	}
	/**
	 * The same three keys are written on each call, so the last call decides the reported status.
	 */
	public void esbTransactionPut(ESBTransaction esbTransaction,String msg,String status,String code){
		esbTransaction.constantsList.put("RET_MSG", msg);
		esbTransaction.constantsList.put("RET_STATUS", status);
		esbTransaction.constantsList.put("RET_CODE", code);
	}
	public HashMap<String, ArrayList<HashMap<String, Object>>> getDataClause(
			com.dc.eai.data.CompositeData requestInstance,
			ESBTransaction esbTransaction, Transaction dbTransaction) throws Exception {
		// This map stays empty unless a customer is resolved, so both failed validation and an
		// unknown customer return no body elements.
		HashMap<String, ArrayList<HashMap<String, Object>>> responseBodyElements = new HashMap<String, ArrayList<HashMap<String,Object>>>();
		ArrayList<HashMap<String,Object>> subClauseInstanceList = new ArrayList<HashMap<String,Object>>();
		String clientNo = DataConvert.toString((String)ESBInstance.getValue(requestInstance, "CLIENT_NO"));			// 核心客户号
		String cerType = DataConvert.toString((String)ESBInstance.getValue(requestInstance, "GLOBAL_TYPE"));				// 证件类型 
		String cerID = DataConvert.toString((String)ESBInstance.getValue(requestInstance, "GLOBAL_ID"));				// 证件号码
		
		try {
			
			
			// The aliases here are the names read back by rs.getString below, so renaming one
			// requires changing both places.
			String sql = " select cb.businesstype as businessType, "+
						 " 	cb.businesstypename as businessTypeName, "+
						 " 	cb.zaituCount as baCount, "+       
						 "	cb.contractCount as bcCount, "+
						 "	cb.putoutCount as bpCount, "+
						 "	cb.loanBalanceCount as lbCount, "+
						 "	cb.ApproveSum as approveSum, "+
						 "	cb.PutOutSum as putoutSum, "+
						 "	cb.balancesum as balanceSum "+
						 " from customer_businesscount cb "+
						 " where cb.customerid = ? ";
			
			
			// The request is rejected only when all three inputs are empty; for example, a
			// certificate type alone passes and goes on to the lookups.
			if("".equals(clientNo) && "".equals(cerType) && "".equals(cerID)){
				 esbTransactionPut(esbTransaction, "交易失败，核心客户号或证件信息，二者必输其一", "F", "1111");
			}else{
				// The client-number lookup runs even when clientNo is empty, and the certificate
				// lookup is tried only when it yields an empty customer ID.
				String customerID = DataConvert.toString(queryString(dbTransaction, "select customerid from customer_info where MFCustomerid = ?", clientNo));
				if("".equals(customerID)){
					customerID = DataConvert.toString(queryString(dbTransaction, "select customerid from customer_info where certtype = ? and certId =?", cerType, cerID));
				}
				if(!"".equals(customerID)){
					PreparedStatement ps = dbTransaction.conn.prepareStatement(sql);
					try {
					ps.setString(1,customerID );
					
					ResultSet rs = ps.executeQuery();
					while (rs.next()) {
						HashMap<String, Object> subClauseInstance = new HashMap<String, Object>();
						// Each column is passed through DataConvert.toString and stored under the
						// ESB field name that the response expects.
						subClauseInstance.put("BUSS_TYPE", DataConvert.toString(rs.getString("businessType")));		//业务品种
						subClauseInstance.put("BUSS_NAME", DataConvert.toString(rs.getString("businessTypeName")));	//业务品种名称
						subClauseInstance.put("BUSS_COUNT", DataConvert.toString(rs.getString("baCount")));			//在途笔数
						subClauseInstance.put("CONTRACT_COUNT", DataConvert.toString(rs.getString("bcCount")));		//合同笔数
						subClauseInstance.put("NUM", DataConvert.toString(rs.getString("bpCount")));					//放款笔数
						subClauseInstance.put("DEBIT_NUM", DataConvert.toString(rs.getString("lbCount")));				//余额笔数
						subClauseInstance.put("APPROVE_AMT", DataConvert.toString(rs.getString("approveSum")));			//审批金额
						subClauseInstance.put("DUEBILL_AMT", DataConvert.toString(rs.getString("putoutSum")));			//放款金额
						subClauseInstance.put("LEND_CREDIT_BALANCE", DataConvert.toString(rs.getString("balanceSum")));	//借款余额
				
						subClauseInstanceList.add(subClauseInstance);
			
						
					}
					
					rs.close();
					} finally {
						ps.close();
					}
					
					// The array is stored even when it is empty; only the status message tells "no
					// valid business records" apart from a non-empty result.
					responseBodyElements.put("ASMAIN_1540_ARRAY", subClauseInstanceList);
					if(subClauseInstanceList.size()>0){
						esbTransactionPut(esbTransaction, "交易成功", "S", "0000");
					}else{
						esbTransactionPut(esbTransaction, "交易成功<个贷系统无此客户有效业务记录>", "S", "0000");
					}
					
				}else{
					esbTransactionPut(esbTransaction, "交易成功<个贷系统无此客户>", "S", "0000");
					
				}
						
			}
		} catch (Exception e) {
			// The status becomes F/1111 with the exception message; if the failure occurred before
			// the array was stored, the returned map lacks ASMAIN_1540_ARRAY.
			e.printStackTrace();
			esbTransactionPut(esbTransaction, "交易失败"+e.getMessage(), "F", "1111");
		}
		
		return responseBodyElements;
	}

	/** 执行参数化查询，返回首行首列的值，无结果时为null */
	private String queryString(Transaction dbTransaction, String sql, String... params) throws Exception {
		String value = null;
		PreparedStatement ps = dbTransaction.conn.prepareStatement(sql);
		try {
			// Parameters are bound in order to placeholders 1..n, so the number of arguments must
			// match the number of question marks in the SQL.
			for(int i=0;i<params.length;i++){
				ps.setString(i+1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				value = rs.getString(1);
			}
			rs.close();
		} finally {
			ps.close();
		}
		return value;
	}

}
