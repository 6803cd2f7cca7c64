/*
 * Reports the execution status of the BatchAgilityDepositRepay batch task for a requested trade
 * date. getWhereClause converts TRAN_DATE to the system date format and looks the task up. It
 * writes the RET_* status, PROCESS_STATUS and PROCESSING_DATE into constantsList. execute passes
 * no condition to the response builder, so the reply is built from those constants.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

/**
 * 资金监管平台——查询指定交易日批量还款任务的执行状态
 */
public class QueryBatchLoanMessage implements IExecuteUnit{

	@Override
	public CompositeData execute(CompositeData request,
			ESBTransaction esbtx, Transaction as) throws Exception {
		getWhereClause(request, esbtx, as);
		CompositeData respbody = esbtx.getResponseCompositeData(null, as.conn);
		return respbody;
	}
	/**
	 * 获取查询条件
	 */
	public void getWhereClause(CompositeData request, ESBTransaction esbtx,
			Transaction as) throws Exception {
		String sql = "select status from batchtask_status  where inputdate ='";
		String sTradeDate = null;
		String sStatus = "";
		ASResultSet rs =null;
		sTradeDate = (String) ESBInstance.getValue(request, "TRAN_DATE");// 交易日期
		sTradeDate = DataConvert.toString(sTradeDate);
		// A blank value, or one not exactly eight characters long, takes the error path with code
		// 00002 and an empty PROCESSING_DATE.
		if(!"".equals(sTradeDate) && sTradeDate.length() == 8 ){//验证交易日期的正确性
			String sSysDate = DateTools.turnEsbDate(sTradeDate);//esb日期转成系统日期
			sql = sql+sSysDate.replace("'", "''")+"' and taskname='BatchAgilityDepositRepay'";
			rs = as.getASResultSet(sql);
			// Only the first matching row's status is reported.
			if(rs.next()){//存在批量记录

				sStatus = DataConvert.toString(rs.getString("status"));
				esbTransactionPut(esbtx, "查询成功", "S", "000000");
				esbtx.constantsList.put("PROCESS_STATUS", sStatus);
				esbtx.constantsList.put("PROCESSING_DATE", sTradeDate);

			}else{
				esbTransactionPut(esbtx, "没有所要查询的批量记录", "F", "00001");
				esbtx.constantsList.put("PROCESS_STATUS", sStatus);
				esbtx.constantsList.put("PROCESSING_DATE", sTradeDate);
			}

		}else{
			esbTransactionPut(esbtx, "不是正确的交易日期："+sTradeDate, "F", "00002");
			esbtx.constantsList.put("PROCESS_STATUS", sStatus);
			esbtx.constantsList.put("PROCESSING_DATE", "");
		}
		// rs is opened only on the valid-date path, hence the null check.
		if(rs != null){
			rs.close();
		}
	}

	public void esbTransactionPut(ESBTransaction esbtx, String retMsg, String retStatus, String retCode) {
		esbtx.constantsList.put("RET_MSG", retMsg);
		esbtx.constantsList.put("RET_STATUS", retStatus);
		esbtx.constantsList.put("RET_CODE", retCode);
	}
}
