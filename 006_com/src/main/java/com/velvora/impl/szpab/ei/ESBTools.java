/*
 * Builds one ESB request message as a CompositeData tree with SYS_HEAD, APP_HEAD and BODY
 * sections, then saves its text form to a file. getMessageSingle fills the header fields from
 * fixed values and the current time, and adds one MESSAGE_ARRAY entry for each index of the three
 * parallel input arrays. It then hands the finished tree to writeFile. The only state shared
 * between calls is the static seqNo counter, which feeds both the CONSUMER_SEQ_NO and
 * MESSAGE_REQUEST_ID suffixes.
 */
package com.velvora.impl.szpab.ei;

import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.dc.eai.data.FieldAttr;
import com.dc.eai.data.FieldType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class ESBTools {
	
	/**
	 * These static date strings are formatted once, when the class loads. getMessageSingle
	 * declares locals with the same names, so each message carries the time of its own call
	 * instead.
	 */
	private static Date dateNow = new Date();
	private static SimpleDateFormat sdfTemp = new SimpleDateFormat("yyyyMMddHHmmss");
	private static SimpleDateFormat sdfTempDate = new SimpleDateFormat("yyyyMMdd");
	private static SimpleDateFormat sdfTempTime = new SimpleDateFormat("HHmmss");
	private static String sUpdateTime = sdfTemp.format(dateNow);
	private static String sUpdateDate = sdfTempDate.format(dateNow);
	private static String sTime = sdfTempTime.format(dateNow);
	/**
	 * Shared by all calls and threads. incrementAndGet gives each call a distinct value starting
	 * at 1.
	 */
	private static final AtomicLong seqNo = new AtomicLong(0);
    
	public static void main(String[] args) {

		// Sample run with two entries. The three arrays are read in parallel by index.
		String[] types = {"9","4"};
		String[] ids = {"110101199001010000","10000001"};
		String[] phoneNo = {"13800000001","13800000002"};
		getMessageSingle(types, ids, phoneNo);
	}

	public static void getMessageSingle(String[] types,String[] ids ,String[] phoneNo){
		// A single Date is formatted three ways, so the date, the time and the full timestamp in
		// one message always agree.
		Date dateNow = new Date();
		String sUpdateTime = new SimpleDateFormat("yyyyMMddHHmmss").format(dateNow);
		String sUpdateDate = new SimpleDateFormat("yyyyMMdd").format(dateNow);
		String sTime = new SimpleDateFormat("HHmmss").format(dateNow);
		long seq = seqNo.incrementAndGet();
		/**
		 * ESB报文结构：
		 * SYS_HEAD
		 * 		SERVICE_CODE	服务代码 -- String[20]
		 * 		SERVICE_SCENE	服务场景	01 -- String[20]
		 * 		WS_ID	默认019 -- String[20]
		 * 		TRAN_DATE	发生日期yyyyMMdd -- String[20]
		 * 		CONSUMER_ID	服务消费方标识 -- String[20]
		 * 		CONSUMER_SEQ_NO	全局流水号 -- yyyyMMddHHmmss + 7位序号 -- String[42]
		 * 		TRAN_TIMESTAMP	交易时间 -- 时分秒HHmmss -- String[9]
		 * APP_HEAD
		 * 		BRANCH_ID	机构id	默认001 -- String[20]
		 * BODY
		 * 		MESSAGE_REQUEST_ID	请求id	001100+yyyyMMddHHmmss+3位序列 -- String[50]
		 * 		MESSAGE_REQUEST_TYPE	请求类型	默认0002 -- String[4]
		 * 		MESSAGE_ARRAY	短信数组 -- 每个号码一条
		 * 			MESSAGE_TEMPLATE_CODE	消息模版代码	-- String[20]
		 * 			TEMPLATE_PARA_ARRAY	模板参数数组
		 * 				PARA_NAME	模板参数名称 -- String[50]
		 * 				PARA_VALUE	模板参数值 -- String[50]
		 * 			GLOBAL_TYPE	主键类型 -- String[20]
		 * 			GLOBAL_ID	主键值 -- String[20]
		 * 			REQUEST_SYS_ID	请求系统编号 -- String[6]
		 * 			PHONE_NO	电话号码 -- String[20]
		 */
		
		CompositeData req = new CompositeData();
		CompositeData sysHead = new CompositeData();
		CompositeData appHead = new CompositeData();
		CompositeData body = new CompositeData();
		CompositeData Message_cd;
		
		// Each field gets a new FieldAttr and Field, with the length taken from the widths in the
		// structure comment above. The two variables are reused, but no two fields share a value
		// object.
		FieldType stringtype = FieldType.getEnum("string");
		FieldAttr fruitKind;
		Field     fruitTaste;
		
		
		//SYS_HEAD
		fruitKind = new FieldAttr(stringtype, 20, 0);
		fruitTaste = new Field(fruitKind);
		fruitTaste.setValue("11002000004");															//SERVICE_CODE
		sysHead.addField("SERVICE_CODE", fruitTaste);
		fruitKind = new FieldAttr(stringtype, 20, 0);
		fruitTaste = new Field(fruitKind);
		fruitTaste.setValue("01");																		//SERVICE_SCENE
		sysHead.addField("SERVICE_SCENE", fruitTaste);
		fruitKind = new FieldAttr(stringtype, 20, 0);
		fruitTaste = new Field(fruitKind);
		fruitTaste.setValue("019");																	//WS_ID
		sysHead.addField("WS_ID", fruitTaste);
		fruitKind = new FieldAttr(stringtype, 20, 0);
		fruitTaste = new Field(fruitKind);
		fruitTaste.setValue(sUpdateDate);															//TRAN_DATE
		sysHead.addField("TRAN_DATE", fruitTaste);								
		fruitKind = new FieldAttr(stringtype, 20, 0);
		fruitTaste = new Field(fruitKind);
		fruitTaste.setValue("668092");																//CONSUMER_ID
		sysHead.addField("CONSUMER_ID", fruitTaste);
		fruitKind = new FieldAttr(stringtype, 42, 0);
		fruitTaste = new Field(fruitKind);
		// Example: seq 12 gives sUpdateTime + "0000012", which is 21 characters and fits the width
		// of 42. The modulo wraps the suffix after 9999999.
		fruitTaste.setValue(sUpdateTime + String.format("%07d", seq % 10000000L));					//CONSUMER_SEQ_NO
		sysHead.addField("CONSUMER_SEQ_NO", fruitTaste);
		fruitKind = new FieldAttr(stringtype, 9, 0);
		fruitTaste = new Field(fruitKind);
		fruitTaste.setValue(sTime);																	//TRAN_TIMESTAMP
		sysHead.addField("TRAN_TIMESTAMP", fruitTaste);

		//APP_HEAD
		fruitKind = new FieldAttr(stringtype, 20, 0);
		fruitTaste = new Field(fruitKind);
		fruitTaste.setValue("001");																	//BRANCH_ID
		appHead.addField("BRANCH_ID", fruitTaste);
		
		//BODY
		fruitKind = new FieldAttr(stringtype, 50, 0);
		fruitTaste = new Field(fruitKind);
		// The value is "001100" + 14 time digits + 3 sequence digits, 23 characters in all.
		// Example: seq 1234 keeps only "234", so the suffix repeats every 1000 calls.
		fruitTaste.setValue("001100" + sUpdateTime + String.format("%03d", seq % 1000L));
		body.addField("MESSAGE_REQUEST_ID", fruitTaste);
		fruitKind = new FieldAttr(stringtype, 4, 0);
		fruitTaste = new Field(fruitKind);
		fruitTaste.setValue("0002");																//MESSAGE_REQUEST_TYPE
		body.addField("MESSAGE_REQUEST_TYPE", fruitTaste);
		
		//MESSAGE_ARRAY
		int index = 0;
		// The loop count comes from types alone. ids and phoneNo are read at the same index, so
		// they must be at least as long. An empty types array still adds an empty MESSAGE_ARRAY.
		int arrayLength = types.length;
		Array array = new Array();
		while (index < arrayLength) {
			Message_cd = new CompositeData();
			fruitKind = new FieldAttr(stringtype, 20, 0);
			fruitTaste = new Field(fruitKind);
			fruitTaste.setValue("1234567890");
			Message_cd.addField("MESSAGE_TEMPLATE_CODE", fruitTaste);
			
			//模板参数数组
			Array array2 = new Array();
			
			// Every message gets the same two fixed name/value template pairs.
			CompositeData data2 = new CompositeData();
			fruitKind = new FieldAttr(stringtype, 50, 0);
			fruitTaste = new Field(fruitKind);
			fruitTaste.setValue("name1");
			data2.addField("PARA_NAME", fruitTaste);
			fruitKind = new FieldAttr(stringtype, 50, 0);
			fruitTaste = new Field(fruitKind);
			fruitTaste.setValue("value1");
			data2.addField("PARA_VALUE", fruitTaste);
			array2.addStruct(data2);
			
			data2 = new CompositeData();
			fruitKind = new FieldAttr(stringtype, 50, 0);
			fruitTaste = new Field(fruitKind);
			fruitTaste.setValue("name2");
			data2.addField("PARA_NAME", fruitTaste);
			fruitKind = new FieldAttr(stringtype, 50, 0);
			fruitTaste = new Field(fruitKind);
			fruitTaste.setValue("value2");
			data2.addField("PARA_VALUE", fruitTaste);
			array2.addStruct(data2);
			
			Message_cd.addArray("TEMPLATE_PARA_ARRAY", array2);
			
			fruitKind = new FieldAttr(stringtype, 20, 0);
			fruitTaste = new Field(fruitKind);
			fruitTaste.setValue(types[index]);														//GLOBAL_TYPE
			Message_cd.addField("GLOBAL_TYPE", fruitTaste);
			fruitKind = new FieldAttr(stringtype, 20, 0);
			fruitTaste = new Field(fruitKind);
			fruitTaste.setValue(ids[index]);														//GLOBAL_ID
			Message_cd.addField("GLOBAL_ID", fruitTaste);
			fruitKind = new FieldAttr(stringtype, 6, 0);		
			fruitTaste = new Field(fruitKind);
			fruitTaste.setValue("001100");
			Message_cd.addField("REQUEST_SYS_ID", fruitTaste);
			fruitKind = new FieldAttr(stringtype, 20, 0);		
			fruitTaste = new Field(fruitKind);
			fruitTaste.setValue(phoneNo[index]);
			Message_cd.addField("PHONE_NO", fruitTaste);
			array.addStruct(Message_cd);
			index++;
		}
		body.addArray("MESSAGE_ARRAY",array);//body是composite array的形式，array是一个composite的数组
		
		//整体报文
		req.addStruct("SYS_HEAD", sysHead);				//SYS_HEAD
		req.addStruct("APP_HEAD", appHead);				//APP_HEAD
		req.addStruct("BODY",body);						//BODY
		
		// Failures from writeFile are printed here and not passed on to the caller.
		try {
			writeFile(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Serialises the tree with toString and writes it as UTF-8 to "No" + yyyyMMddHHmmss + ".txt"
	 * in a fixed directory. Two calls in the same second produce the same path, and the second
	 * overwrites the first. If the directory does not exist, FileOutputStream throws.
	 */
	public static void writeFile(CompositeData req) throws Exception{
		String fileContent;
		
		FileOutputStream fos = null;
		BufferedWriter bufferwriter = null;
		OutputStreamWriter outStrWr = null;
		// 文件名为 No + 生成时间(yyyyMMddHHmmss)
		fileContent = req.toString();
		Date date = new Date();
		String sTempTime = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
		String sPath = "D:/velvora/ESBReport" + "/No" + sTempTime + ".txt";
		File destFile = new File(sPath);
		try {
			fos = new FileOutputStream(destFile);
			outStrWr = new OutputStreamWriter(fos,"utf-8");						//指定编码格式为UTF-8
			bufferwriter = new BufferedWriter(outStrWr);
			bufferwriter.write(fileContent);
			bufferwriter.close();
			outStrWr.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is printed and then rethrown, so the caller still sees it.
			throw e;
		}		
	}
	

}
