/*
 * Receives a file status notice carrying file number, name, status code, remark and consumer ID.
 * When every field except the remark is non-empty, it stores a name/status/remark summary in the
 * FCR216STATUS column of filestatus_info for that file number. The reply entries go into the
 * transaction's constantsList before the update runs, and execute builds the response from that
 * list.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

/**
 *   接收文件状态通知，并更新filestatus_info的FCR216STATUS
 * 
 */

public class FileUploadReceiveStatus implements IExecuteUnit{

	/**
	 * Synchronized on the instance, so concurrent calls through execute on one object are
	 * serialized.
	 */
	public synchronized   CompositeData  execute(CompositeData input, ESBTransaction jsonTransaction, Transaction sqlca) throws Exception {
		return jsonTransaction.getResponseCompositeData(getWhereClause(input,jsonTransaction,sqlca),sqlca.conn);
	}

	public Map getWhereClause(CompositeData input, ESBTransaction jsonTransaction, Transaction sqlca) throws Exception {
		
		String describe="";
		Map map = new HashMap();
		
		//获取传入值
		String fileNo = DataConvert.toString((String)ESBInstance.getValue(input, "FILE_NO"));	//文件编号	
		String fileName = DataConvert.toString((String)ESBInstance.getValue(input, "FILE_NAME"));  //文件名称
		String statusCode = DataConvert.toString((String)ESBInstance.getValue(input,"STATUS_CODE"));  //文件状态
		String remark = DataConvert.toString((String)ESBInstance.getValue(input,"REMARK"));  //状态描述
		String consumerId=DataConvert.toString((String)ESBInstance.getValue(input, "CONSUMER_ID"));  //上游系统参数
		
		// The remark is the only optional field; an empty remark still leads to status S.
		if("".equals(fileNo) || "".equals(fileName) || "".equals(statusCode)  || "".equals(consumerId)  ){
			
			jsonTransaction.constantsList.put("RET_STATUS","F");
			String retCode = "000";
			String retMsg = "传入数据不完整！";
			jsonTransaction.constantsList.put("RET_CODE",retCode);
			jsonTransaction.constantsList.put("RET_MSG",retMsg);
		}else{
			
			// The same text is both returned as DESCRIBE and stored. For example, it reads
			// file_name:a.txt@status_code:01@remark: when the remark is empty.
			describe="file_name:"+fileName+"@"+"status_code:"+statusCode+"@"+"remark:"+remark;
			jsonTransaction.constantsList.put("DESCRIBE",describe);
			jsonTransaction.constantsList.put("RET_STATUS","S");
			jsonTransaction.constantsList.put("RET_CODE","000000");
			jsonTransaction.constantsList.put("RET_MSG","交易成功");
			
			// If this update throws, the success entries already written stay in constantsList and
			// execute exits without building a response.
			updateFCRfile(fileNo,describe,sqlca);
		}
		
		return map;
	}
	
	
	/**
	 * Sets FCR216STATUS on every row matching fileno. The update count is discarded, so an unknown
	 * fileno gives no error.
	 */
	public void updateFCRfile(String fileno,String fcr216status,Transaction sqlca) throws Exception{
		
		PreparedStatement pStatement = null;
		pStatement = sqlca.conn.prepareStatement("update filestatus_info set FCR216STATUS = ? where fileno = ?");
		pStatement.setString(1, fcr216status);
		pStatement.setString(2, fileno);
		pStatement.executeUpdate();
		pStatement.close();
	}

}
