/*
 * Handles the callback for an offline deduction batch, whose jsonString field holds code, message
 * and, on success, data naming a return file. For code 0000 the file is copied from the file store
 * to a local text file and read line by line. Each record updates the matching
 * OFFLINEMANAGEMENT_DEDUCT row with the deducted amount and result flag, committing each update,
 * and the local file is then deleted. Any other code is only logged. When no exception escapes,
 * the reply echoes code and message as RetCode and RetMsg.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.entity.OffLineDeductResultDto;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;
import com.seldetia.filestore.impl.CommonFileStoreDAOStaticImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONObject;

public class OffLineDeductReciver implements IJSONExecuteUnit {
	//执行主类
	@Override
	public JSONObject execute(JSONObject inputJSONObj, JSONTransaction jsonTransaction, Transaction transaction)
			throws Exception {
		String code = "";
		String message = "";
		String filePath = "";
		
		String returnFileId;//回盘文件
		String executePath;//环境路径
		
		com.alibaba.fastjson.JSONObject resultJson = com.alibaba.fastjson.JSONObject.parseObject((String) inputJSONObj.get("jsonString"));
		// Both keys must be present, because a missing one throws NullPointerException from
		// toString.
		code = resultJson.get("code").toString();
		message = resultJson.get("message").toString();
		if("0000".equals(code)){
			OffLineDeductResultDto offLineDeductResultDto = com.alibaba.fastjson.JSONObject.parseObject(resultJson.get("data").toString(), OffLineDeductResultDto.class);
				try {
					String url = null;
					System.out.println("****从环境写入本地开始****");
					executePath = EnvTools.getProperty("offLineDeductResultFileUrl");
					returnFileId = offLineDeductResultDto.getReturnFileId();
					// The local path is the configured directory followed by the file id and .txt,
					// with no separator added. So a directory "/data/ret/" and id "F1" give
					// "/data/ret/F1.txt".
					filePath = executePath.concat(returnFileId.concat(".txt"));
		            CommonFileStoreDAOStaticImpl.loadFileToLocalFile(returnFileId,new File(filePath));
					System.out.println("****从环境写入本地结束****");
				    File file = new File(filePath);
					FileInputStream inputStream = new FileInputStream(file);
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
					BufferedReader br = new BufferedReader(inputStreamReader);
					String line = "";
					String[] record = null;
					int diff;
					// 逐行读取回盘文件，遇到以###开头的行结束
					while ((line = br.readLine()) != null) {
						record = line.split(",");
						// Record fields are serial number, deducted success amount, deduction flag
						// and an optional fourth field holding the result message. A three-field
						// line stores an empty message.
						if(record.length == 4){
							diff = 4;
						}else{
							diff = 3;
						}
						try {
							// A line starting with ### ends reading, and any lines after it are
							// ignored.
							if(!line.startsWith("###")){
								for (int i = 0; i < diff; i ++) {
									String reason = "";
									if(diff ==4){
										reason = record[3];
									}
									transaction.executeSQL(new StringBuilder("update OFFLINEMANAGEMENT_DEDUCT set deductsucamt = '").append(StringEscapeUtils.escapeSql(record[1])).append("',").
											   append("EXECUTEFLAG = '1',DEDUCTFLAG='")
									.append(StringEscapeUtils.escapeSql(record[2]))
									.append("',RESULTMESSAGE='")
									.append(StringEscapeUtils.escapeSql(reason))
									.append("' ")
									.append("where SERIALNO = '")
									.append(StringEscapeUtils.escapeSql(record[0])).append("'").toString());
									
									// Each update is committed at once, so rows already applied
									// stay applied if a later line fails.
									transaction.conn.commit();
								}
							}else{
								break;
							}
						} catch (Exception e) {
							// A failing line, for instance one with fewer than three fields that
							// makes record[2] throw, is logged with its serial number and skipped.
							// record[0] always exists because split returns at least one element.
							System.out.println(new StringBuilder().append("流水号：").append(record[0]).append("更新异常，异常原因：").append(e).toString());
							continue;
						}
						
					}
					br.close();
					file.delete();
				} catch (Exception e) {
					System.out.println(new StringBuilder().append("从环境写入本地结束异常").append(e).toString());;
					// Download and read errors are logged and rethrown, so no reply is built, and
					// the local file is not deleted on this path.
					throw e;
				}
			
		}else{
			System.out.println(new StringBuilder().append("未能获取到文件,原因：").append(message).toString());
		}
		
		JSONObject resultJsonObject = new JSONObject();
		resultJsonObject.put("RetCode", code);
		resultJsonObject.put("RetMsg", message);
		
		return resultJsonObject;
	}
}
