/*
 * Accepts a file transfer notice for DC and, when SEQ_ID is present, reports its batch number,
 * record count, path and consumer ID as one '@'-separated DESCRIBE string. getWhereClause records
 * the outcome in the transaction's constantsList, and execute turns that into the response with an
 * empty map.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

public class FileTransferToDC implements IExecuteUnit{

	public CompositeData execute(CompositeData input, ESBTransaction jsonTransaction, Transaction sqlca) throws Exception {
		return jsonTransaction.getResponseCompositeData(getWhereClause(input,jsonTransaction,sqlca),sqlca.conn);
	}

	public Map getWhereClause(CompositeData input, ESBTransaction jsonTransaction, Transaction sqlca) throws Exception {
		
		String describe="";
		Map map = new HashMap();
		
		//获取传入请求参数
		String seqId = (String)ESBInstance.getValue(input,"SEQ_ID");
		int fileRecordNum=0;
		if(ESBInstance.getValue(input,"FILE_RECORD_NUM")!=null){
			// This cast makes a non-Integer FILE_RECORD_NUM throw ClassCastException. An absent
			// value leaves the count at 0.
			fileRecordNum = (Integer)ESBInstance.getValue(input,"FILE_RECORD_NUM");
		}
		String consumerId = (String)ESBInstance.getValue(input,"CONSUMER_ID");
		String filePath=(String)ESBInstance.getValue(input,"FILE_PATH");
		
		// Only SEQ_ID decides success. A missing path or consumer ID appears as null in DESCRIBE.
		if(seqId!=null && seqId.length()>0){
			
			// The consumer ID is written under the label sub_system_no.
			describe="seq_id="+seqId +"@file_record_num="+ fileRecordNum + "@file_path="+filePath+ "@sub_system_no="+consumerId;
			System.out.println(describe);
			jsonTransaction.constantsList.put("DESCRIBE",describe);
			jsonTransaction.constantsList.put("RET_STATUS","S");
			jsonTransaction.constantsList.put("RET_CODE","000000");
			jsonTransaction.constantsList.put("RET_MSG","交易成功");
			
		}else{
			
			jsonTransaction.constantsList.put("RET_STATUS","F");
			String retCode = "000";
			String retMsg = "传入数据不完整";
			if(seqId==null || "".equals(seqId)){
				retCode = "001";
				retMsg = "批次编号不能为空";
			}
			// Checked after the batch number, so when both are empty the reply carries code 002.
			if(filePath == null || "".equals(filePath)){
				retCode = "002";
				retMsg = "文件路径不能为空";
			}
			jsonTransaction.constantsList.put("RET_CODE",retCode);
			jsonTransaction.constantsList.put("RET_MSG",retMsg);
		}
		return map;
	}

}
