/*
 * Answers a repayment-information query keyed by an ECIF client number. execute checks the login,
 * then getReckoning validates that the client exists in customer_info. getReckoning places a WHERE
 * clause joining ci and ii under RES_900_RECKONING_MSG_ARRAY for
 * transaction.getResponseCompositeData. setDeductAccNo then walks the built RECKONING_MSG_ARRAY
 * and overwrites each record's ACCT_NO with a deduction account looked up from loan_balance.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

public class QueryReckoningInfo  implements IExecuteUnit {
	/**
	 * Gates getReckoning's steps. It is set to false on a failed check, and nothing in this class
	 * sets it back to true.
	 */
	private boolean sTemp = true;
	@Override
	public CompositeData execute(CompositeData request, ESBTransaction transaction, Transaction sqlca) throws Exception {
		CompositeData response = new CompositeData();
		Map<String, Object> datas = null;
		boolean result = CommonUnit.checkLogin(sqlca);
		if (result) {
			datas = getReckoning(request, transaction, sqlca);
		}else {
			esbTransactionPut(transaction, "系统繁忙,请稍后处理", "F", "10001");
		}
		response = transaction.getResponseCompositeData(datas, sqlca.conn);
		// Runs after the response is built, because it edits records inside the response's
		// RECKONING_MSG_ARRAY.
		response =  setDeductAccNo(response,transaction, sqlca);
		return response;
	}

	/**
	 * 设置esb响应报文中的几个标志
	 * @param transaction  esb事件
	 * @param RET_MSG      返回信息
	 * @param RET_STATUS   返回状态 成功或失败
	 * @param RET_CODE     返回代码
	 */
	public void esbTransactionPut(ESBTransaction transaction, String RET_MSG, String RET_STATUS, String RET_CODE) {
		transaction.constantsList.put("RET_MSG", RET_MSG);
		transaction.constantsList.put("RET_STATUS", RET_STATUS);
		transaction.constantsList.put("RET_CODE", RET_CODE);
	}
	
	/**
	 * 设置返回结果中的deductaccno(客户在个贷维护的专用账号)
	 * @throws Exception 
	 */
	public CompositeData setDeductAccNo(CompositeData response, ESBTransaction transaction, Transaction sqlca) throws Exception{
		String sql = "";
		Array RECKONING_MSG_ARRAY = (Array) ESBInstance.getValue(response, "RECKONING_MSG_ARRAY");
		CompositeData RECKONING_MSG_ARRAY_RECORD = null;
		// A missing array skips the loop, and the response is returned unchanged.
		for(int i = 0;RECKONING_MSG_ARRAY != null && i < RECKONING_MSG_ARRAY.size();i++){
			RECKONING_MSG_ARRAY_RECORD = RECKONING_MSG_ARRAY.getStruct(i);
			String clientno = (String) ESBInstance.getValue(RECKONING_MSG_ARRAY_RECORD, "RCPM_CLIENT_NO");
			//RCPM_CLIENT_NO 是 【客户ECIF号】，在个贷系统中对应客户号
			if(clientno == null || "".equals(clientno.trim())){
				continue;
			}else{
				// Takes one non-null deductaccno for the customer; which row is chosen among
				// several is not fixed by any ordering.
				sql = "select lb.deductaccno from loan_balance lb where lb.customerid = '"+escapeSql(clientno.trim())+"' and rownum = 1 and lb.deductaccno is not null";
				String deductaccno = sqlca.getString(sql);
				deductaccno = DataConvert.toString(deductaccno);
				//ACCT_NO是 【还款账号】
				RECKONING_MSG_ARRAY_RECORD.getField("ACCT_NO").setValue(deductaccno);
			}
		}
		return response;
	}
	/**
	 * 还款信息查询
	 * @throws Exception 
	 */
	public Map<String, Object> getReckoning(CompositeData request, ESBTransaction transaction, Transaction sqlca) throws Exception {
		Map<String, Object> result = new HashMap<String, Object>();
		String clientno = (String) ESBInstance.getValue(request, "CLIENT_NO");
		if (clientno == null || "".equals(clientno)) {
			esbTransactionPut(transaction,"ECIF客户号为空","F","10002");
			sTemp = false;
		}
		String sql = "select count(*) as cnt from customer_info where mfcustomerid = '"+escapeSql(clientno)+"'";
		String count = sqlca.getString(sql);
		// The existence check counts only while no earlier failure has been recorded, so the
		// missing-client message is not overwritten.
		if(sTemp && "0".equals(count)){
			esbTransactionPut(transaction,"个贷系统不存在该客户","F","10003");
			sTemp = false;
		}
		if(sTemp){
			// The clause uses the aliases ci and ii, which the query consuming
			// RES_900_RECKONING_MSG_ARRAY must define.
			String sqlwhere = "where ci.customerid = ii.customerid and ci.mfcustomerid = '"+escapeSql(clientno)+"'";
			result.put("RES_900_RECKONING_MSG_ARRAY", sqlwhere);
			esbTransactionPut(transaction,"交易成功","S","000000");
		}
		return result;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value){
		// Doubling single quotes keeps the value inside its quoted SQL literal; null is returned
		// as null.
		return value == null ? null : value.replace("'", "''");
	}

}
