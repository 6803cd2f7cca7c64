/*
 * Sends a JSON request to a DSPS service and writes the replies into two tables. ConnectToDSPS
 * logs the request, passes it to DSPSServer.callDSPS and returns the parsed reply unchanged.
 * insertDB writes a credit-report row and insertDBCard writes a score-card row. Both read reply
 * fields through getString, so a missing key becomes an empty string rather than an error. Each
 * insert takes its serial number from DBFunction.getSerialNo and commits the caller's Transaction
 * connection. Subclasses call ConnectToDSPS and insertDBCard after they have added the extra keys
 * that insertDBCard reads.
 */
package com.velvora.app.Score;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONVAL;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectDSPS {
	/**
	 * Holds the most recent reply on the instance; it is private, so the response field declared
	 * in sendToScore is a separate variable.
	 */
	private JSONObject response = null;
	/**
	 * 连接DSPS,根据service和request请求相应的response
	 * @param service
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public JSONObject ConnectToDSPS(String service,JSONObject request) throws Exception{
		try {
			System.out.println(DateTools.getCurrentOSSTime()+"request="+request.toString());
			// callDSPS catches its own failures and returns null, so a failed HTTP call comes back
			// here as a null reply, not an exception.
			response = DSPSServer.callDSPS(service, request.toString());
			System.out.println(DateTools.getCurrentOSSTime()+"response="+response);
			return response;
		}catch (Exception e) {
			e.printStackTrace();
			// The new exception keeps only the message text of the cause; its stack trace is
			// printed just above.
			throw new Exception("连接时出错："+e.getMessage());
		}
	}
	
	/**
	 * 把信调返回结果surl、信调时间、信调用户、信调机构插入信调记录表：CREDIT_UPLOAD_INFO
	 * @throws Exception
	 */
	public void insertDB(JSONObject responsep,Transaction Sqlca) throws Exception{
		String sSerialNo = DBFunction.getSerialNo("credit_upload_info", "SerialNo", Sqlca);
		String insertSql = "insert into credit_upload_info"
				+ "(serialno," 
				+ "cusname," 
				+ "certid," 
				+ "certtype," 
				+ "filepath," 
				+ "inputorgid," 
				+ "inputuserid," 
				+ "inputdate," 
				+ "reportno,"
				+ "reportcreatetime,"
				+ "wordfilepath)"
				+ "values(" 
				+ "?,?,?,?,?,?,?,?,?,?,?)";
		// Column 4 stores the display name of the certificate-type code, not the code itself; if
		// no row comes back it stays an empty string.
		String certtypesql = "select getItemName('CertType',?) from dual";
		PreparedStatement certps = Sqlca.conn.prepareStatement(certtypesql);
		certps.setString(1, getString("CERTTYPE",responsep));
		ResultSet certrs = certps.executeQuery();
		String certtypename = "";
		if(certrs.next()){
			certtypename = DataConvert.toString(certrs.getString(1));
		}
		certrs.close();
		certps.close();
		PreparedStatement ps = Sqlca.conn.prepareStatement(insertSql);
		ps.setString(1, sSerialNo);
		ps.setString(2, getString("CUSTOMERNAME",responsep));
		ps.setString(3, getString("CERTID",responsep));
		ps.setString(4,certtypename);
		ps.setString(5, getString("FilePath",responsep));
		ps.setString(6, getString("CurOrgID",responsep));
		ps.setString(7, getString("CurUserID",responsep));
		// inputdate comes from the system business date, not from the reply.
		ps.setString(8, SystemConfig.getBusinessDate());
		ps.setString(9, getString("REPORTNO",responsep));	
		ps.setString(10, "");
		ps.setString(11, getString("WordFilePath",responsep));
		ps.execute();
		// Commits the shared connection, so any other uncommitted work on this Transaction is
		// committed as well.
		Sqlca.conn.commit();
		System.out.println("已插入征信报告："+sSerialNo);
	}
	
	/**
	 * 前置评分结果插入DB逻辑
	 * @param responsep 返回参数
	 * @param Sqlca
	 * @throws Exception
	 */
	public void insertDBCard(JSONObject responsep,Transaction Sqlca) throws Exception{
		String sSerialNo = DBFunction.getSerialNo("card_count_info", "SerialNo", Sqlca);
		String insertSql = "insert into card_count_info"
				+ "(serialno," 
				+ "Applyserialno," 
				+ "customerid," 
				+ "phaseno," 
				+ "SendMessageFlag," 
				+ "inputuser," 
				+ "inputtime," 
				+ "customeridtype," 
				+ "flag,"
				+ "scrocdlevel,"
				+ "reportno)"
				+ "values(" 
				+ "?,?,?,?,?,?,?,?,?,?,?)";
		String certtypename = "";
		String certtypeflag = JSONVAL.getString("STAGE", responsep);
		certtypename = DataConvert.toString(certtypeflag);
		String phaseno = "";
		// STAGE "5" gives phaseno "0010"; every other value, including an empty or missing STAGE,
		// gives "0040".
		if("5".equals(certtypename))//如果返回参数 stage=5，phaseno=0010
		{
			phaseno = "0010";
		}else
		{
			phaseno = "0040";
		}
		PreparedStatement ps = Sqlca.conn.prepareStatement(insertSql);
		ps.setString(1, sSerialNo);
		ps.setString(2, getString("ApplySerialNo",responsep));
		ps.setString(3, getString("CustomerID",responsep));
		ps.setString(4,phaseno);
		ps.setString(5, getString("ISSMALL",responsep));
		ps.setString(6, getString("CurUserID",responsep));
		// inputtime takes the reply's CALCULATETIME rather than the local clock.
		ps.setString(7, getString("CALCULATETIME",responsep));
		ps.setString(8, DataConvert.toString(getString("CustomerType",responsep)));
		ps.setString(9, "1");
		ps.setString(10, getString("SCORELEVEL",responsep));
		ps.setString(11, getString("REPORTNO",responsep));
		ps.execute();
		Sqlca.conn.commit();
	}

	/**
	 * 根据key得到相应的value
	 * @param key
	 * @param responsep
	 * @return
	 */
	public String getString(String key,JSONObject responsep)
	{
		String value = "";
		try {
			// For example, a missing key throws JSONException and returns "", a JSON null value
			// becomes "null", and a number 12 becomes "12".
			value = String.valueOf(responsep.get(key));
		} catch (JSONException e) {
			// key不存在时返回空串
		}
		return value;
	}
}
