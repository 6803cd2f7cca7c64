/*
 * Builds a request for a messaging service as a tree of CompositeData and Field objects, saves its
 * text to a file and sends it with ESBClient.request, printing the response. getMessageSingle
 * fills fixed SYS_HEAD, APP_HEAD and BODY sections and adds one MESSAGE_ARRAY entry per position
 * in three parallel input arrays. It then calls writeFile before sending. A static AtomicInteger
 * gives each request a number from 1 to 999 that goes into both sequence fields. main runs one
 * such request with two sample entries.
 */
package com.velvora.impl.szpab.ei;

import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;
import com.dc.eai.data.Field;
import com.dc.eai.data.FieldAttr;
import com.dc.eai.data.FieldType;
import com.dcfs.esb.client.ESBClient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class ESBTools {
	/**
	 * These times are taken once, when the class loads. getMessageSingle takes its own time for each
	 * request and numbers requests with SEQ.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger();
	private static Date dateNow = new Date();
	private static SimpleDateFormat sdfTemp = new SimpleDateFormat("yyyyMMddHHmmss");
	private static SimpleDateFormat sdfTempDate = new SimpleDateFormat("yyyyMMdd");
	private static SimpleDateFormat sdfTempTime = new SimpleDateFormat("HHmmss");
	private static String sUpdateTime = sdfTemp.format(dateNow);
	private static String sUpdateDate = sdfTempDate.format(dateNow);
	private static String sTime = sdfTempTime.format(dateNow);
	
	/**
	 * Sends one request with two entries; the three arrays line up by index, so entry 0 pairs the
	 * first type, the first ID and the first phone number.
	 */
	public static void main(String[] args) {
		String[] sGLOBAL_TYPE = {"9","4"};
		String[] sGLOBAL_ID = {"110101190001010000","00000000"};
		String[] sPHONE_NO = {"13000000001","13000000002"};
		
		getMessageSingle(sGLOBAL_TYPE, sGLOBAL_ID, sPHONE_NO);
		
	}
	/*
	参数1：sGLOBAL_TYPE
	参数2：sGLOBAL_ID
	参数3：sPHONE_NO
	 */
	public static void getMessageSingle(String[] sGLOBAL_TYPE, String[] sGLOBAL_ID, String[] sPHONE_NO){
		// One Date formatted three ways keeps TRAN_DATE (yyyyMMdd), TRAN_TIMESTAMP (HHmmss) and
		// both sequence strings on the same instant.
		Date dateNow = new Date();
		String sUpdateTime = new SimpleDateFormat("yyyyMMddHHmmss").format(dateNow);
		String sUpdateDate = new SimpleDateFormat("yyyyMMdd").format(dateNow);
		String sTime = new SimpleDateFormat("HHmmss").format(dateNow);
		// The mask clears the sign bit so the value stays non-negative after the counter
		// overflows, and % 999 + 1 keeps it in 1..999: counter 0 gives 1, 998 gives 999, 999 wraps
		// back to 1, and Integer.MIN_VALUE masks to 0 and also gives 1.
		int seq = (SEQ.getAndIncrement() & Integer.MAX_VALUE) % 999 + 1;
		//构造请求体
		CompositeData req_data = new CompositeData();
    	
    	//构造SYS_HEAD域
    	CompositeData SYS_HEAD = new CompositeData();
    	
    	// Every field below uses this one string type with a fresh FieldAttr and Field, so no
    	// Field object is shared between two addField calls.
    	FieldType type = FieldType.getEnum("string");
    	FieldAttr fieldAttr = new FieldAttr(type,20,0);
    	Field field = new Field(fieldAttr);
    	field.setValue("11002000004");
    	SYS_HEAD.addField("SERVICE_CODE", field);
    	
    	fieldAttr = new FieldAttr(type,20,0);
    	field = new Field(fieldAttr);
    	field.setValue("01");
    	SYS_HEAD.addField("SERVICE_SCENE", field);

    	fieldAttr = new FieldAttr(type,20,0);
    	field = new Field(fieldAttr);
    	field.setValue("019");
    	SYS_HEAD.addField("WS_ID", field);
 
    	fieldAttr = new FieldAttr(type,20,0);
    	field = new Field(fieldAttr);
    	field.setValue(sUpdateDate);
    	SYS_HEAD.addField("TRAN_DATE", field);

    	fieldAttr = new FieldAttr(type,20,0);
    	field = new Field(fieldAttr);
    	field.setValue("668092");
    	SYS_HEAD.addField("CONSUMER_ID", field);
        
    	fieldAttr = new FieldAttr(type,42,0);
    	field = new Field(fieldAttr);
    	// The 14-digit time plus the 7-digit request number gives 21 characters.
    	field.setValue(sUpdateTime+String.format("%07d", seq));
    	SYS_HEAD.addField("CONSUMER_SEQ_NO", field);
    	
    	fieldAttr = new FieldAttr(type,9,0);
    	field = new Field(fieldAttr);
    	field.setValue(sTime);
    	SYS_HEAD.addField("TRAN_TIMESTAMP", field);

    	//构造APP_HEAD域
    	CompositeData APP_HEAD = new CompositeData();
    	
    	fieldAttr = new FieldAttr(type,20,0);
    	field = new Field(fieldAttr);
    	field.setValue("001");
    	APP_HEAD.addField("BRANCH_ID", field);
    	
    	//构造BODY域
    	CompositeData BODY = new CompositeData();
    	
    	fieldAttr = new FieldAttr(type,50,0);
    	field = new Field(fieldAttr);
    	// "001100" plus the 14-digit time plus the 3-digit request number gives 23 characters.
    	field.setValue("001100"+sUpdateTime+String.format("%03d", seq));
    	// The same seq appears here with three digits and in CONSUMER_SEQ_NO with seven, e.g. seq
    	// 42 gives 042 and 0000042.
    	BODY.addField("MESSAGE_REQUEST_ID", field);
    	
    	fieldAttr = new FieldAttr(type,4,0);
    	field = new Field(fieldAttr);
    	field.setValue("0002");
    	BODY.addField("MESSAGE_REQUEST_TYPE", field);
    	
    	//构造MESSAGE_ARRAY数组类型 [类型1]
    	int len = 0;
    	// sGLOBAL_TYPE sets the entry count; sGLOBAL_ID and sPHONE_NO must be at least as long or
    	// the loop throws ArrayIndexOutOfBoundsException, which is outside the try below and so
    	// reaches the caller. Empty arrays give an empty MESSAGE_ARRAY.
    	len = sGLOBAL_TYPE.length;
    	Array array = new Array();
    	
    	for (int i=0; i<len ; i++){
    		CompositeData data1 = new CompositeData();
    		fieldAttr = new FieldAttr(type,20,0);
        	field = new Field(fieldAttr);
        	// Every entry gets the same template code and the same two parameter pairs; only
        	// GLOBAL_TYPE, GLOBAL_ID and PHONE_NO vary by index.
        	field.setValue("1234567890");
        	data1.addField("MESSAGE_TEMPLATE_CODE", field);
        	
        	//构造TEMPLATE_PARA_ARRAY数组 [类型1]
        	Array arrayTemp = new Array();
        	//第一个元素
        	CompositeData dataTemp1 = new CompositeData();
        	fieldAttr = new FieldAttr(type,50,0);
        	field = new Field(fieldAttr);
        	field.setValue("name1");
        	dataTemp1.addField("PARA_NAME", field);
        	fieldAttr = new FieldAttr(type,50,0);
        	field = new Field(fieldAttr);
        	field.setValue("value1");
        	dataTemp1.addField("PARA_VALUE", field);
        	arrayTemp.addStruct(dataTemp1);
        	//第二个元素
        	CompositeData dataTemp2 = new CompositeData();
        	fieldAttr = new FieldAttr(type,50,0);
        	field = new Field(fieldAttr);
        	field.setValue("name2");
        	dataTemp2.addField("PARA_NAME", field);
        	fieldAttr = new FieldAttr(type,50,0);
        	field = new Field(fieldAttr);
        	field.setValue("value2");
        	dataTemp2.addField("PARA_VALUE", field);
        	arrayTemp.addStruct(dataTemp2);
        	
        	// The parameter array is built inside the loop, so each entry holds its own Array
        	// instance with the two pairs.
        	data1.addArray("TEMPLATE_PARA_ARRAY", arrayTemp);
        	
        	fieldAttr = new FieldAttr(type,20,0);
        	field = new Field(fieldAttr);
        	field.setValue(sGLOBAL_TYPE[i]);
        	data1.addField("GLOBAL_TYPE", field);
        	
        	fieldAttr = new FieldAttr(type,20,0);
        	field = new Field(fieldAttr);
        	field.setValue(sGLOBAL_ID[i]);
        	data1.addField("GLOBAL_ID", field);
        	
        	fieldAttr = new FieldAttr(type,6,0);
        	field = new Field(fieldAttr);
        	field.setValue("001100");
        	data1.addField("REQUEST_SYS_ID", field);
        	
        	fieldAttr = new FieldAttr(type,20,0);
        	field = new Field(fieldAttr);
        	field.setValue(sPHONE_NO[i]);
        	data1.addField("PHONE_NO", field);
        	
            array.addStruct(data1);
    	}
    	BODY.addArray("MESSAGE_ARRAY", array);
    	
    	req_data.addStruct("SYS_HEAD", SYS_HEAD);
    	req_data.addStruct("APP_HEAD", APP_HEAD);
    	req_data.addStruct("BODY", BODY);
    	try {
			// writeFile runs first; if it throws, for example because the report directory does
			// not exist, the catch below prints the trace and the request is never sent.
			writeFile(req_data);
			CompositeData rspBytes = ESBClient.request(req_data);
	      	// The response is only printed to standard output; nothing is returned to the caller.
	      	System.out.println("the response message is: \r\n"+rspBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}   
	
	//输出ESB请求类容 
	public static void  writeFile(CompositeData request) throws Exception{	
		// The file holds request.toString() as UTF-8 text, named No plus the current
		// yyyyMMddHHmmss under a fixed directory; two calls in the same second resolve to the same
		// name, and since the stream does not append, the later one replaces the earlier.
		String OriginalReport = request.toString();
		Date dateNow = new Date();
		SimpleDateFormat sdfTemp = new SimpleDateFormat("yyyyMMddHHmmss");
		String sUpdateTime = sdfTemp.format(dateNow);
		String fname = "D:/velvora/ESBReport/No"+sUpdateTime+".txt";
		File file = new File(fname);
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter out = null;
		try {
		  fos = new FileOutputStream(file);
		  osw =  new OutputStreamWriter(fos,"utf-8");
		  out = new BufferedWriter(osw);
		  out.write(OriginalReport);
		} catch (Exception e) {
		  e.printStackTrace();
		  // Rethrown after printing so that getMessageSingle sees the failure and skips the send.
		  throw e;
		}
        finally{
            // Closing the BufferedWriter first flushes its buffered text through osw into fos;
            // closing fos first would leave that text unwritten. Each close has its own try so one
            // failure does not skip the others.
            if (out != null) {
            	try {
                  out.close();
				}
              catch (Exception e) {
				  e.printStackTrace();
              }
            }
            if (osw != null) {
              try {
                osw.close();
	        }
	      catch (Exception e) {
	          e.printStackTrace();
	        }
	      }
          if (fos != null) {
            try {
              fos.close();
	          }
              catch (Exception e) {
	            e.printStackTrace();
	          }
	        }
        }
	}
	
}
