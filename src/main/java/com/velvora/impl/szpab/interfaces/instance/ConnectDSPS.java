/*
 * Calls the DSPS service with a JSON request and stores fields from a JSON response into
 * credit_upload_info or card_count_info. ConnectToDSPS prints request and response to stdout,
 * keeps the response in an instance field and wraps any failure in a new Exception. Both insert
 * methods take a serial number from DBFunction.getSerialNo, bind response values read through
 * getString into a prepared insert, and commit on the caller's Transaction connection.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.dsps.client.DSPSServer;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONVAL;

import java.sql.PreparedStatement;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**DSPS基础类
 * 
 */
public class ConnectDSPS {
	/**
	 * Overwritten on each ConnectToDSPS call, so one instance used concurrently holds only the
	 * latest response.
	 */
	private JSONObject response=null;
	public JSONObject ConnectToDSPS(String ServiceID, JSONObject request) throws Exception{
		try{

			//日志记录请求
			System.out.println("request="+request.toString());

			response=DSPSServer.callDSPS(ServiceID, request.toString());

			System.out.println("response="+response);

			return response;
		}catch(Exception e){
			e.printStackTrace();
			// The new exception carries only the message text, not the original as its cause, so
			// the full trace appears only in the printed output.
			throw new Exception("连接时出错："+e.getMessage());

		}

	}
	/**插入数据表中
	 * @param response 返回报文信息格式
	 * @throws Exception
	 */
	public void insertDB(JSONObject response,Transaction sqlca) throws Exception{
		String serialno=DBFunction.getSerialNo("credit_upload_info", "SerialNo", sqlca);
		String sInsertSQL ="insert into credit_upload_info(serialno,cusname,certid,certtype,filepath,inputorgid,"+
				"inputuserid,inputdate,reportno,reportcreatetime,wordfilepath)values(?,?,?,?,?,?,?,?,?,?,?)";
		// The certificate type code from the response is turned into its display name via
		// getItemName before being stored; a missing CERTTYPE is looked up as "".
		String sCertType = DataConvert.toString(sqlca.getString("select getItemName('CertType','"+StringEscapeUtils.escapeSql(getString("CERTTYPE",response))+"') from dual"));
		PreparedStatement ps = sqlca.conn.prepareStatement(sInsertSQL);
		try{
		ps.setString(1, serialno);
		ps.setString(2, getString("CUSTOMERNAME",response));
		ps.setString(3, getString("CERTID",response));
		ps.setString(4, sCertType);
		ps.setString(5, getString("FilePath",response));
		ps.setString(6, getString("CurOrgID",response));
		ps.setString(7, getString("CurUserID",response));
		ps.setString(8, SystemConfig.getBusinessDate());
		ps.setString(9, getString("REPORTNO",response));
		// The report creation time is always stored as an empty string.
		ps.setString(10, "");
		ps.setString(11, getString("WordFilePath",response));
		ps.execute();
		}finally{
			ps.close();
		}
		// Reached only after execute succeeds; on failure the statement is still closed but
		// nothing is committed here.
		sqlca.conn.commit();
		System.out.println("已插入征信报告："+serialno);	
	}
	public void insertDBCard(JSONObject response,Transaction sqlca) throws Exception{
		String serialno=DBFunction.getSerialNo("card_count_info", "SerialNo", sqlca);
		String sInsertSQL ="insert into card_count_info(serialno,Applyserialno,customerid,phaseno,SendMessageFlag,inputuser,inputtime,customeridtype,flag,scrocdlevel,reportno)"+
		"values(?,?,?,?,?,?,?,?,?,?,?)";
		String sphaseno = "";
		// STAGE "5" maps to phase "0010"; any other value, including a missing key, maps to
		// "0040".
		if("5".equals(DataConvert.toString(JSONVAL.getString("STAGE",response)))){//贷审
			sphaseno = "0010";
		}else{//贷后
			sphaseno = "0040";
		}
		PreparedStatement ps = sqlca.conn.prepareStatement(sInsertSQL);
		try{
		ps.setString(1, serialno);
		ps.setString(2, getString("ApplySerialNo",response));
		ps.setString(3, getString("CustomerID",response));
		ps.setString(4, sphaseno);
		ps.setString(5, getString("ISSMALL",response));
		ps.setString(6, getString("CurUserID",response));
		ps.setString(7, getString("CALCULATETIME",response));
		ps.setString(8, DataConvert.toString(getString("CustomerType",response)));
		ps.setString(9, "1");
		ps.setString(10, getString("SCORELEVEL",response));
		ps.setString(11, getString("REPORTNO",response));
		ps.execute();
		}finally{
			ps.close();
		}
		sqlca.conn.commit();

	}

	/**
	 * 根据参数名称获取参数值
	 * @param key 参数名
	 * @return 参数值
	 */
	public String getString(String key,JSONObject response){
		String value = "";
		try{
			// A missing key makes get throw JSONException, which leaves "". Any present value is
			// stringified, so {"A":5} gives "5" for key "A".
			value =String.valueOf(response.get(key));
		}catch(JSONException e){
		}
		return value;
	}

}
