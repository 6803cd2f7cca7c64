/*
 * Receives JSON callbacks with face-recognition results and credit-authorization file data and
 * stores them in the tables that ElectronicCreditAuthorizationService counts before submitting an
 * application. updateFaceRecognitionInfo and insertFaceRecognitionInfo read fields from the JSON,
 * reject a blank application number with code "01", and otherwise delegate to Insert or
 * InsertFaceRecognitionInfo. Each of those opens its own Transaction, commits, and closes it in a
 * finally block. The "00" success response is built only after the write method returns without
 * throwing.
 */
package com.seldetia.dspc.service;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.JSONVAL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FaceRecognitionPadService{
	
	/**
	 * The response goes back as a JSONObject built from a string map, unlike
	 * insertFaceRecognitionInfo, which returns the map itself.
	 */
	public JSONObject updateFaceRecognitionInfo(JSONObject json) throws Exception {
		System.out.println("FaceRecognitionPadEnd====人脸识别的获取的参数：" + json);
		String serialNo = DataConvert.toString(JSONVAL.getString("serialNo", json));//申请编号
		String number = DataConvert.toString(JSONVAL.getString("number", json));//识别的次数
		String result = DataConvert.toString(JSONVAL.getString("result", json));//识别消息 传中文字的结论
		String imgid = DataConvert.toString(JSONVAL.getString("imgid", json));
		JSONObject itemJson= null;
		// Missing fields are turned into empty strings so the blank check below treats absent and
		// empty serial numbers alike.
		if(serialNo == null) serialNo = "";
		if(number == null) number = "";
		if(result == null) result = "";
		
		Map<String,String> map = new HashMap<String,String>();
		/**
		 * 返回的json字段说明
		 * 00：成功
		 * 01：提交数据异常
		 */
		if ("".equals(serialNo)) {
			map.put("code", "01");
			map.put("msg", "参数异常:申请编号为空，请联系管理员！");
			itemJson = new JSONObject(map);
			return itemJson;
		}
		System.out.println("FaceRecognitionPadEnd火眼金睛核身结论信息入库成功-申请编号：" +serialNo);
		// Any exception from Insert propagates out of this method, so no response map is built for
		// a failed write.
		Insert(serialNo, number, result, imgid);
		
		map.put("code", "00");
		map.put("msg", "成功");
		itemJson = new JSONObject(map);
		return itemJson;
	}
	
	/**
	 * @param objectNo    申请编号
	 * @param frequency   核身次数
	 * @param remark      核身结论信息
	 * @param PictureID   图片标识
	 * @throws Exception
	 */
	public void Insert(String objectNo, String frequency, String remark, String PictureID) throws Exception {
		Transaction sqlca = null;
		sqlca = com.velvora.account.util.StringTools.getSqlca();
		try {

		// The new row's key comes from DBFunction's serial generator on the same Transaction.
		String serialNo = DBFunction.getSerialNo("IdentityVerification_INFO", "SerialNo", sqlca);
		// Distinguishingmark is always written as '01', and DATETIME joins today's date and the
		// current time with one space.
		String sSql = "insert into IdentityVerification_INFO (SERIALNO, OBJECTNO, FREQUENCY, REMARK, DATETIME,Distinguishingmark,PictureID) values ('"
					+ serialNo + "', '" + escapeSql(objectNo) + "', '" + escapeSql(frequency) + "', '" + escapeSql(remark) + "', '"
					+ StringFunction.getToday() + " " + StringFunction.getNow() + "','01','" +escapeSql(PictureID) + "')";
		
		sqlca.executeSQL(sSql);
		System.out.println("wpo");
		// For example, frequency "3" and remark "pass" set the count column to "共验核3次," and append
		// "第3次pass  " to the existing remark, so repeated callbacks overwrite the count but
		// accumulate remark text.
		sSql = "update   aheadwill_info  set  IdentityVerificationFrequency='共验核"+ escapeSql(frequency) +"次,'"
				+",IdentityVerificationRemark=IdentityVerificationRemark||'第"+ escapeSql(frequency) +"次"+ escapeSql(remark) +"  '"
				+"  where  serialno='"+ escapeSql(objectNo) +"'";
		sqlca.executeSQL(sSql);

		// Both statements commit together. If either throws, no commit runs and the finally block
		// still closes the connection.
		sqlca.conn.commit();
		} finally {
		if (sqlca != null)
			sqlca.conn.close();
		}
	}
	
	
	/**
	 * Only applyNo is required; every other field may be empty and is stored as an empty string.
	 */
	public Map<String,String> insertFaceRecognitionInfo(JSONObject json) throws Exception {
		System.out.println("credit_authorization====授权的获取的参数：" + json);
		String queryNo = DataConvert.toString(JSONVAL.getString("queryNo", json));//询查或申请编号
		String applyNo = DataConvert.toString(JSONVAL.getString("applyNo", json));//申请编号
		String customerName = DataConvert.toString(JSONVAL.getString("customerName", json));//客户信息
		String customerCertType = DataConvert.toString(JSONVAL.getString("customerCertType", json));//征信授权类型
		String customerCertID = DataConvert.toString(JSONVAL.getString("customerCertID", json));//客户证件ID
		String creditAuthFileId = DataConvert.toString(JSONVAL.getString("creditAuthFileId", json));//授权书文件id
		String creditQueryFileId = DataConvert.toString(JSONVAL.getString("creditQueryFileId", json));//征信查询结果文件ID
		String filedStr1 = DataConvert.toString(JSONVAL.getString("filedStr1", json));//预留字段
		String filedStr2 = DataConvert.toString(JSONVAL.getString("filedStr2", json));//预留字段
				
		if(queryNo == null) queryNo = "";
		if(applyNo == null) applyNo = "";//申请编号
		if(customerName == null) customerName = "";
		if(customerCertType == null) customerCertType = "";
		if(customerCertID == null) customerCertID = "";
		if(creditAuthFileId == null) creditAuthFileId = "";
		if(creditQueryFileId == null) creditQueryFileId = "";
		if(filedStr1 == null) filedStr1 = "";
		if(filedStr2 == null) filedStr2 = "";
		
		JSONObject itemJson= null;
		Map<String,String> map = new HashMap<String,String>();
		/**
		 * 返回的json字段说明
		 * 00：成功
		 * 01：提交数据异常
		 */
		if ("".equals(applyNo)) {
			map.put("code", "01");
			map.put("msg", "参数异常:申请编号为空，请联系管理员！");
			itemJson = new JSONObject(map);
			return map;
		}
		System.out.println("credit_authorization信息入库成功-申请编号：" +applyNo);
		InsertFaceRecognitionInfo(queryNo, applyNo, customerName,
					customerCertType, customerCertID, creditAuthFileId,
					creditQueryFileId, filedStr1, filedStr2);
		
		map.put("code", "00");
		map.put("msg", "成功");
		return map;
	}
	
	/**
	 * @param  
	 * queryNo：查询的编号
	 * applyNo：申请编号
	 * customerName：客户姓名
	 * customerCertType：征信授权类型
	 * customerCertID：客户证件ID
	 * creditAuthFileId：授权书文件id
	 * creditQueryFileId：征信查询结果文件ID
	 * filedStr1：预留字段
	 * filedStr2：预留字段
	 * @throws Exception
	 */
	public void InsertFaceRecognitionInfo(String queryNo, String applyNo,
			String customerName, String customerCertType,
			String customerCertID, String creditAuthFileId,
			String creditQueryFileId, String filedStr1, String filedStr2) throws Exception {
		Transaction sqlca = null;
		sqlca = com.velvora.account.util.StringTools.getSqlca();
		String sSql = "";
		String SerialNo = "";
		// credit_authorization is treated as one row per applyno, and getString takes the SerialNo
		// of the first row returned.
		String sql = "select SerialNo from credit_authorization  where  applyno='"+ escapeSql(applyNo) +"'";
		try {
		SerialNo = DataConvert.toString(sqlca.getString(sql));
			// An empty SerialNo means no row exists yet, so a new one is inserted with
			// AutomaticSubmissionMethod and RETRYCOUNT both set to '0'.
			if("".equals(SerialNo)){
				String serialNo = DBFunction.getSerialNo("credit_authorization", "SerialNo", sqlca);
				sSql = "insert into credit_authorization (SERIALNO, applyNo, customerName, DATETIME,"
						+ "customerCertType,customerCertID,creditAuthFileId,creditQueryFileId,filedStr1,"
						+ "filedStr2 ,AutomaticSubmissionMethod,RETRYCOUNT) values ('"
						+ serialNo + "', '" + escapeSql(applyNo) + "', '" + escapeSql(customerName) + "', '"
						+ StringFunction.getTodayNow() + "','" + escapeSql(customerCertType) + "','" + escapeSql(customerCertID) + "','" +
						escapeSql(creditAuthFileId) + "','"+escapeSql(creditQueryFileId)+"','"+escapeSql(filedStr1)+"','"+escapeSql(filedStr2)+"','0','0')";

				sqlca.executeSQL(sSql);
			}else{
				// The update rewrites the file and customer fields and DATETIME by serial number,
				// but leaves applyNo, AutomaticSubmissionMethod and RETRYCOUNT as they are.
				sSql = "update credit_authorization c set   customerName='"+escapeSql(customerName)+"',"
						+" DATETIME='"+StringFunction.getTodayNow()+"',"
						+"customerCertType='"+escapeSql(customerCertType)+"',"
						+"customerCertID='"+escapeSql(customerCertID)+"',"
						+"creditAuthFileId='"+escapeSql(creditAuthFileId)+"',"
						+"creditQueryFileId='"+escapeSql(creditQueryFileId)+"',"
						+"filedStr1='"+escapeSql(filedStr1)+"',"
						+"filedStr2='"+escapeSql(filedStr2)+"' "
						+" where  serialno = '"+escapeSql(SerialNo)+"'";
				sqlca.executeSQL(sSql);
			}	
						
			sqlca.conn.commit();
		} catch (Exception e) {
			if (sqlca != null)
				sqlca.conn.rollback();
			e.printStackTrace();
			throw e;
		} finally {
			if (sqlca != null)
				sqlca.conn.close();
		}
	}
	
	// 转义单引号，防止拼接SQL时注入
	private static String escapeSql(String value) {
		// Same quote doubling as the escape in ElectronicCreditAuthorizationService: each '
		// becomes '' and null passes through.
		return value == null ? null : value.replace("'", "''");
	}
	
}
