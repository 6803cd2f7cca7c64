/*
 * Reads four fields from the incoming CompositeData and records the outcome in
 * esbTransaction.constantsList, which execute then turns into the ESB response. If the upload file
 * name, status code and subsystem number are all non-empty, the code stores a combined description
 * with a success status. Otherwise it stores only a failure status and message. The remark is
 * optional, and the subsystem number is required but never copied into the description.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

/**
 * 
 * @Description 文件上传接收状态通知：校验传入的文件名、状态码及子系统号，并拼合说明信息返回
 *
 */
public class FileUploadReceiveStatusCommon implements IExecuteUnit{
	
	/**
	 * 输入参数：
	 *   1.上传文件名:UPLOAD_FILE_NAME
	 *   2.状态码:STATUS_CODE
	 *   3.备注:REMARK
	 *   4.子系统号:SUB_SYSTEM_NO
	 *   	>Describe="file_name:"+UPLOAD_FILE_NAME+"@status_code:"+STATUS_CODE+"@"+"remark:"+REMARK;
	 *   */

	/**
	 * ESB传输其他参数
	 * RET_STATUS 成功 "S" / 失败 "F"
	 * RET_CODE 000000:成功 000:数据不完整
	 * RET_MSG 交易成功/传入数据不完整
	 */
	@Override
	public CompositeData execute(CompositeData compositeData,ESBTransaction esbTransaction, Transaction tx) throws Exception {
		
		//获取传入参数并设置返回信息
		getWhereClause(compositeData,esbTransaction, tx);

		// A null map is passed, so the response is built only from the constantsList entries that
		// getWhereClause has just set; the call above must run first.
		return esbTransaction.getResponseCompositeData(null,tx.conn);
	}


	/**
	 * 获取传入参数并设置返回信息
	 * @param cd
	 * @param esbTransaction
	 * @param tx
	 * @throws Exception
	 */
	public void getWhereClause(CompositeData cd, ESBTransaction esbTransaction,
			Transaction tx) throws Exception {

		// Each value goes through DataConvert.toString before the empty-string checks below.
		String PENT_SOFTWARE_SERIS_NO_1 = DataConvert.toString((String) ESBInstance.getValue(cd,"UPLOAD_FILE_NAME"));		    //上传文件名
		String PENT_SOFTWARE_SERIS_NO_2 = DataConvert.toString((String) ESBInstance.getValue(cd,"STATUS_CODE"));				//状态码
		String PENT_SOFTWARE_SERIS_NO_3 = DataConvert.toString((String) ESBInstance.getValue(cd,"REMARK"));			        //备注
		String PENT_SOFTWARE_SERIS_NO_4 = DataConvert.toString((String) ESBInstance.getValue(cd,"SUB_SYSTEM_NO"));	            //子系统号
		
		// The remark is not required and may be empty. The subsystem number must be present but is
		// used only for this check.
		if(!"".equals(PENT_SOFTWARE_SERIS_NO_1) && !"".equals(PENT_SOFTWARE_SERIS_NO_2) 
				&& !"".equals(PENT_SOFTWARE_SERIS_NO_4)){
			// For a file name of a.txt, status 01 and an empty remark, this yields
			// "file_name:a.txt@status_code:01@remark:".
			String Describe 			= "file_name:"+PENT_SOFTWARE_SERIS_NO_1+"@"
										+"status_code:"+PENT_SOFTWARE_SERIS_NO_2+"@"
										+"remark:"+PENT_SOFTWARE_SERIS_NO_3;
			esbTransaction.constantsList.put("DESCRIBE"			,Describe);
			esbTransaction.constantsList.put("RET_STATUS"		,"S");		//成功
			esbTransaction.constantsList.put("RET_CODE"			,"000000"); //成功
			esbTransaction.constantsList.put("RET_MSG"			,"交易成功");
			
		}else{
			// The failure branch sets no DESCRIBE entry, only the three return fields.
			esbTransaction.constantsList.put("RET_STATUS"		,"F");	//失败
			String RET_CODE 	= "000";
			String RET_MSG 		= "传入数据不完整！";
			esbTransaction.constantsList.put("RET_CODE"			,RET_CODE);			//直接是报错码
			esbTransaction.constantsList.put("RET_MSG"			,RET_MSG);
			return;
		}

	}
}
