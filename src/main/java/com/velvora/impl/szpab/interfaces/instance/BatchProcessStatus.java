/*
 * Looks up the latest status of a batch task for a given input date and task selector, and reports
 * the result through the transaction's constantsList. execute delegates to getWhereClause, which
 * validates the input, converts the date, maps the selector to a task name, queries
 * batchtask_status and writes the return fields. execute then builds the response from those
 * fields. esbTransactionPut is the shared way to record a failure code and message.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

/**
 * 
* @Description:查询批量状态
* @ClassName: BatchProcessStatus 
 */
public class BatchProcessStatus implements IExecuteUnit {

	/**
	 * @Mathod: execute
	* @Description: 执行方法
	 */
	public CompositeData execute(CompositeData comIn,ESBTransaction transaction,Transaction Sqlca) throws Exception {	
		// getWhereClause only fills transaction.constantsList, so it must run before
		// getResponseCompositeData reads those entries.
		getWhereClause(comIn, transaction, Sqlca);
		return transaction.getResponseCompositeData(null,Sqlca.conn);
	}
	
	
	/**
	*@description 根据日期和标识号查询批量任务状态
	*@param  comIn 输入组件
	*@param  transaction 交易类
	*@param  Sqlca 
	*@Exception
	*/
	@SuppressWarnings("unchecked")
	public void getWhereClause(CompositeData comIn,ESBTransaction transaction,Transaction Sqlca) throws Exception {
		String BeginTime = DataConvert.toString((String) ESBInstance.getValue(comIn,"DATE"));
		String identifySerialNo = DataConvert.toString((String)ESBInstance.getValue(comIn, "IDENTIFY_SERIAL_NO"));
		// An empty value for either DATE or IDENTIFY_SERIAL_NO skips everything and yields code
		// 105.
		if(!"".equals(BeginTime) && !"".equals(identifySerialNo) ){  //判断传入的数据是否完整
			try {
				if(BeginTime.length() == 8){
					// An 8-character YYYYMMDD value is rewritten as YYYY/MM/DD to match how
					// inputdate is stored. Any other length records code 101.
					BeginTime = BeginTime.substring(0, 4)+"/"+BeginTime.substring(4, 6)+"/"+BeginTime.substring(6, 8);
				}else{
					esbTransactionPut(transaction,"输入的时期格式有误，标准格式【YYYYMMDD】", "F", "101");
				}
				// Only the selectors "1" and "2" map to a target name. Anything else records code
				// 102.
				if("1".equals(identifySerialNo)){
					identifySerialNo = "rushpayone_task";
				}else if("2".equals(identifySerialNo)){
					identifySerialNo = "rushpaytwo_task";
				}else{
					esbTransactionPut(transaction,"输入的标识号有误,请核实。", "F", "102");
				}
				// Single quotes are doubled before concatenation. A null status is treated as 0
				// and shown as running. Sorting by BeginTime descending puts the newest run first.
				ASResultSet rs = Sqlca.getASResultSet(
						"select taskdescribe, case when nvl(status, 0) = '0' then '执行中' when nvl(status, 0) = '1' then '执行完成' when nvl(status, 0) = '2' then '执行异常' end as status"
								+" from batchtask_status where inputdate='"+ BeginTime.replace("'", "''") + "'" + "and targetname='" + identifySerialNo.replace("'", "''")+"' order by BeginTime desc");
			// Only the first, newest row is reported.
			if(rs.next()){
					transaction.constantsList.put("RET_STATUS","S");
					transaction.constantsList.put("RET_CODE", "000000");
					transaction.constantsList.put("RET_MSG", "交易成功");
					transaction.constantsList.put("PROCESS_MSG",DataConvert.toString(rs.getString("taskdescribe")));
					transaction.constantsList.put("PROCESS_STATUS",DataConvert.toString(rs.getString("status")));
					transaction.constantsList.put("REMARK", "查询成功");
			}else {
				esbTransactionPut(transaction, "查询信息不存在", "F", "103");
			}
			if (rs != null )  { rs.close(); }
			}catch(Exception e) {
				// Code 104 is recorded before rethrowing, so the caller receives the exception
				// with the failure fields already set.
				esbTransactionPut(transaction, "查询信息不存在", "F", "104");
				e.printStackTrace();
				throw e;
			}
		}else{ 
			esbTransactionPut(transaction, "传入数据不完整", "F", "105");
		}
	}

	/**
	*@Description
	*@param transaction
	*@param RET_MSG
	*@param RET_STATUS
	*@param RET_CODE
	*/
	public void esbTransactionPut(ESBTransaction transaction,String RET_MSG,String RET_STATUS,String RET_CODE){
		transaction.constantsList.put("RET_STATUS", RET_STATUS);
		transaction.constantsList.put("RET_CODE", RET_CODE);
		transaction.constantsList.put("RET_MSG", RET_MSG);
	}
}
