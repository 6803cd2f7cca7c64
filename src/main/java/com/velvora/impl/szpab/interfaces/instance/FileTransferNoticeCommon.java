/*
 * Validates a generic file transfer notice carrying response and upload file names, subsystem
 * number, path and MD5. All five must be non-empty for status S, with DESCRIBE set to
 * name@MD5@path. Otherwise the reply is F with code 000. getWhereClause stores the values in
 * instance fields, which every call overwrites.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

public class FileTransferNoticeCommon implements IExecuteUnit{
	private String file_path;  //文件路径
	private String response_file_name;  //下载的文件名称
	private String upload_file_name;  //上传的文件名称
	private String file_MD5;   //MD5
	private String consumer_id; //上游系统参数


	/**
	 * getWhereClause must run first, because the response is built from the constantsList entries
	 * it writes. null is passed where the other handlers pass a parameter map.
	 */
	public CompositeData execute(CompositeData input, ESBTransaction jsonTransaction, Transaction sqlca) throws Exception {
		
		getWhereClause(input,jsonTransaction,sqlca);
		return jsonTransaction.getResponseCompositeData(null,sqlca.conn);
	}

	public void getWhereClause(CompositeData input, ESBTransaction jsonTransaction, Transaction sqlca) throws Exception {
		
		//获取传入值
		response_file_name = DataConvert.toString((String)ESBInstance.getValue(input,"RESPONSE_FILE_NAME"));
		upload_file_name=DataConvert.toString((String)ESBInstance.getValue(input,"UPLOAD_FILE_NAME"));
		// consumer_id is read from the SUB_SYSTEM_NO key, not from CONSUMER_ID.
		consumer_id= DataConvert.toString((String)ESBInstance.getValue(input,"SUB_SYSTEM_NO"));
		file_path = DataConvert.toString((String)ESBInstance.getValue(input,"FILE_PATH"));
		file_MD5= DataConvert.toString((String)ESBInstance.getValue(input,"FILE_MD5"));
		
		if("".equals(response_file_name) || "".equals(consumer_id) || "".equals(file_path) || "".equals(file_MD5) || "".equals(upload_file_name)){
			
			jsonTransaction.constantsList.put("RET_STATUS","F");
			jsonTransaction.constantsList.put("RET_CODE","000");
			jsonTransaction.constantsList.put("RET_MSG","传入数据不完整");
		}else{
			
			// The upload file name is required, but it is not part of DESCRIBE.
			String describe=response_file_name+"@"+file_MD5+"@"+file_path;
			String vresponseFileName=DataConvert.toString(response_file_name.toUpperCase());
		
			jsonTransaction.constantsList.put("DESCRIBE",describe);
			jsonTransaction.constantsList.put("RET_STATUS","S");
			jsonTransaction.constantsList.put("RET_CODE","000000");
			jsonTransaction.constantsList.put("RET_MSG","交易成功");
		}
	}
}
