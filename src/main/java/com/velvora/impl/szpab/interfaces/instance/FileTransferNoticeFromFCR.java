/*
 * Receives a notice that FCR has sent a file down and checks that file number, response file name,
 * consumer ID, path and MD5 are all present. On success it records the file name, path and MD5
 * against the file number in filestatus_info and sets dealflag to 'S'. The reply entries are
 * placed in the transaction's constantsList before that update runs, and execute builds the
 * response from them. getWhereClause keeps its inputs in instance fields that every call
 * overwrites.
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

public class FileTransferNoticeFromFCR implements IExecuteUnit{
	private String file_path;  //文件路径
	private String response_file_name;  //下载的文件名称
	private String file_MD5;   //MD5
	private	String file_no;

	/**
	 * Synchronized on the instance, so calls through execute on one object run one at a time. A
	 * direct call to getWhereClause is not covered.
	 */
	public synchronized  CompositeData  execute(CompositeData input, ESBTransaction jsonTransaction, Transaction sqlca) throws Exception {
		
		System.out.println("============FCR下送文件！===============");
		
		return jsonTransaction.getResponseCompositeData(getWhereClause(input,jsonTransaction,sqlca),sqlca.conn);
	}

	public Map getWhereClause(CompositeData input, ESBTransaction jsonTransaction, Transaction sqlca) throws Exception {
		String describe="";
		Map map = new HashMap();
		
		//获取传入值
		file_no=DataConvert.toString((String)ESBInstance.getValue(input,"FILE_NO"));
		response_file_name = DataConvert.toString((String)ESBInstance.getValue(input,"RESPONSE_FILE_NAME"));
		String consumerId=DataConvert.toString((String)ESBInstance.getValue(input,"CONSUMER_ID"));
		file_path=DataConvert.toString((String)ESBInstance.getValue(input,"FILE_PATH"));
		file_MD5=DataConvert.toString((String)ESBInstance.getValue(input,"FILE_MD5"));
		
		if("".equals(file_no) || "".equals(response_file_name) || "".equals(consumerId) || "".equals(file_path) || "".equals(file_MD5)){
			
			jsonTransaction.constantsList.put("RET_STATUS","F");
			String retCode = "000";
			String retMsg = "传入数据不完整";
			jsonTransaction.constantsList.put("RET_CODE",retCode);
			jsonTransaction.constantsList.put("RET_MSG",retMsg);
		}else{
			
			// DESCRIBE carries only name@MD5; the path and file number go to the database instead.
			describe=response_file_name+"@"+file_MD5;
			jsonTransaction.constantsList.put("DESCRIBE",describe);
			jsonTransaction.constantsList.put("RET_STATUS","S");
			jsonTransaction.constantsList.put("RET_CODE","000000");
			jsonTransaction.constantsList.put("RET_MSG","交易成功");
			
			// The success entries are already in constantsList when this runs. If the update
			// throws, the exception leaves execute before any response is built.
			updateFCRfile(file_no,response_file_name,file_path,file_MD5,sqlca);
			
		}
		return map;
	}
	
	
	/**
	 * Updates every row with the given fileno. The update count is discarded, so a fileno that
	 * matches no row raises no error.
	 */
	public void updateFCRfile(String fileno,String fcrfilename,String fcrurl,String fcrmd5,Transaction sqlca) throws Exception{	
		String sql = "";
		sql = "update filestatus_info set fcrfilename = ?,"+
				" fcrurl = ?,fcrmd5 = ?, dealflag = 'S' where fileno = ?";
		PreparedStatement pStatement = sqlca.conn.prepareStatement(sql);
		try {
			pStatement.setString(1, fcrfilename);
			pStatement.setString(2, fcrurl);
			pStatement.setString(3, fcrmd5);
			pStatement.setString(4, fileno);
			pStatement.executeUpdate();
		} finally {
			pStatement.close();
		}
	}
}
