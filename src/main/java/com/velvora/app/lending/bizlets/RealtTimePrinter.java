/*
 * Prints contract files in one call. run reads the serial number, print user, printer record key
 * and a Base64-encoded file list from the bizlet attributes. It decodes the list as UTF-8, splits
 * it into one map per file, and passes the maps to JSONRequest.RealtTimePrinter. The value under
 * "code" in the returned JSON is what run returns.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONRequest;
import com.seldetia.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 合同一键实时打印
 */
public class RealtTimePrinter extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取传入参数
		String sSerialNo = (String)this.getAttribute("SerialNo");//流水号
		String sPrintUser = (String)this.getAttribute("printUser");//打印员工编号
		String sPrinterInfoId = (String)this.getAttribute("printerInfoId");//打印机档案主键
		String sFileInfos = (String)this.getAttribute("fileInfos");//文件信息
		
		if(sSerialNo == null) sSerialNo = "";
		if(sPrintUser == null) sPrintUser = "";
		if(sPrinterInfoId == null) sPrinterInfoId = "";
		if(sFileInfos == null) sFileInfos = "";
		/**
		 * Base64解码后的格式如下:	
		 * 文件ID#文件名#文件打印份数@文件ID#文件名#文件打印份数@文件ID#文件名#文件打印份数
		 */
		System.out.println("sFileInfos解密之前:"+sFileInfos);
		sFileInfos = new String(Base64.base64Decode(sFileInfos) ,"UTF-8");
		
		System.out.println("sFileInfos解密之后:"+sFileInfos);
		System.out.println("sSerialNo:"+sSerialNo);
		System.out.println("sPrintUser:"+sPrintUser);
		System.out.println("sPrinterInfoId:"+sPrinterInfoId);
		//调用合同一键实时打印接口
		JSONRequest jsonReq = new JSONRequest();
		
		List<Map<String,Object>> lFileInfo = new ArrayList();
		//将文件信息字符串切割并且存入到List集合中
		String[] fileInfo = sFileInfos.split("@");
		// For example "A1#contract.pdf#2@B7#note.pdf#1" yields two maps, the first with fileId A1,
		// fileName contract.pdf and fileNum 2. An entry with fewer than three '#' fields throws
		// ArrayIndexOutOfBoundsException, and a non-numeric count throws NumberFormatException.
		for (int i = 0; i < fileInfo.length; i++) {
			String fileInof = fileInfo[i];
			String[] file = fileInof.split("#");
			
			Map<String,Object> map = new HashMap();
			map.put("fileId",file[0]);
			map.put("fileName", file[1]);
			map.put("fileNum", Integer.parseInt(file[2]));
			lFileInfo.add(map);
		}
		
		JSONObject jResult = jsonReq.RealtTimePrinter(sPrintUser,sPrinterInfoId,sSerialNo,lFileInfo);
		
		System.out.println(sSerialNo+"-调用合同一键实时打印接口返回信息:"+jResult.toString());
		// org.json's get throws JSONException if the response has no "code" key.
		return jResult.get("code");
	}
}
