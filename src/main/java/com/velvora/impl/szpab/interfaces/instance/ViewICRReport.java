/*
 * Looks up credit_upload_info.filepath for the given SerialNo and, when the path is non-empty and
 * the file exists, returns its content as text under xXml with code 00. An empty SerialNo or a
 * missing file gives code 01 and a message.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

public class ViewICRReport implements IJSONExecuteUnit{
	/**
	 * 查看征信报告文件
	 */
	@Override
	public JSONObject execute(JSONObject requestBody, JSONTransaction transObject, Transaction Sqlca) throws Exception {
		String SerialNo = (String) requestBody.get("SerialNo");
		SerialNo = DataConvert.toString(SerialNo) ;
		JSONObject retJson = new JSONObject();
		if("".equals(SerialNo)) {
			retJson.put("code", "01");
			retJson.put("msg", "征信报告流水编号不能为空!");
			return retJson;
		}
		String filePath =DataConvert.toString( Sqlca.getString("select filepath from credit_upload_info where serialno = '"+SerialNo.replace("'", "''")+"'"));
		File f = new File(filePath);  
		if(!"".equals(filePath) && f.exists()){
		FileInputStream fis = new FileInputStream(f);  
		BufferedInputStream bis =new BufferedInputStream(fis);  

		    byte[] buffer = new byte[bis.available()];
		    for (int i = 0; i < buffer.length; i++) {
		        bis.read(buffer);
		    }
		    bis.close();
		    fis.close();
		    // The bytes are decoded with the platform default charset, so a file in another
		    // encoding may come back altered.
		    String fileStr = new String(buffer);
		    retJson.put("code", "00");
		    retJson.put("msg", "成功");
		    retJson.put("xXml", fileStr);
		}
		else{
			retJson.put("code", "01");
			retJson.put("msg", "征信报告不存在!");
		}
		
		return retJson;

	}
}
