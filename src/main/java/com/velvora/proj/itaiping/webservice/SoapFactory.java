/*
 * Maps service codes to transaction classes and writes interface log rows. getXMLTransObject gives
 * SoapExecute a fresh transaction per call. saveInterfaceLog records each handled request in
 * interface_log over its own connection and commits in its finally block.
 */
package com.velvora.proj.itaiping.webservice;

import com.velvora.awe.util.DBKeyHelp;
import com.velvora.p2p.interfac.InterfaceHelper;
import com.velvora.proj.itaiping.webservice.telmarket.ApplyCancelTranscation;
import com.velvora.proj.itaiping.webservice.telmarket.ApplyQueryTranscation;
import com.velvora.proj.itaiping.webservice.telmarket.ApplySubmitTranscation;
import com.velvora.proj.itaiping.webservice.telmarket.AppointmentTranscation;
import com.velvora.proj.itaiping.webservice.telmarket.CancelResultTranscation;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

public class SoapFactory {
	/**
	 * Filled once at class load and only read afterwards; the five codes 500010 to 500050 are the
	 * only services dispatched.
	 */
	static HashMap<String, Class> xmlSoapTranscations = new HashMap();
	static
	{
		xmlSoapTranscations.put("500010", ApplySubmitTranscation.class);
		xmlSoapTranscations.put("500020", ApplyQueryTranscation.class);
		xmlSoapTranscations.put("500030", ApplyCancelTranscation.class);
		xmlSoapTranscations.put("500040", AppointmentTranscation.class);
		xmlSoapTranscations.put("500050", CancelResultTranscation.class);
	}
	
	public static final SoapTransaction getXMLTransObject(String transId)
	  throws Exception, Throwable
	{
		Class obj = xmlSoapTranscations.get(transId);
		if (obj == null) {
			return null;
		}
		// Builds a new object on each call, so transactions share no state between requests; the
		// class needs an accessible no-argument constructor.
		return (SoapTransaction)obj.newInstance();
	}
	
	/**
	 * 接口日志登记
	 * @param logId
	 * @param sysId
	 * @param transCode
	 * @param request
	 * @param response
	 * @param rtnStatus
	 * @param rtnMsg
	 */
	public static final void saveInterfaceLog(String logId,String sysId,String transCode,String request,String response,String rtnStatus,String rtnMsg)
	{
		//首先构造登记接口流水
		String insertSql = "insert into interface_log (SERIALNO,RELATIVENO,REQSYSID,OBJECTTYPE,RETCODE,REMARK)"+
		     "\tvalues (?,?,?,?,?,?)";
		String updateSql = "update interface_log set REQINFO=?,RESINFO=? where serialno=?";
		Connection connection = null;
		PreparedStatement psInsert = null;
		PreparedStatement psUpdate = null;
		try{
			connection = InterfaceHelper.getDBConnection();
			psInsert = connection.prepareStatement(insertSql);
			psUpdate = connection.prepareStatement(updateSql);
			// The generated serial is the key shared by the insert and the later update.
			String uuid = DBKeyHelp.getSerialNo("INTERFACE_LOG", "SERIALNO");
			InterfaceHelper.setPreparedStatement(psInsert, new Object[]{uuid,logId,sysId,transCode,rtnStatus,rtnMsg});
			psInsert.executeUpdate();

			// Request and response are stored as binary streams encoded with the platform default
			// charset. Lengths come from the byte arrays, so multibyte characters are counted
			// correctly.
			byte[] bytes=request.getBytes();
			ByteArrayInputStream inputStream=new ByteArrayInputStream(bytes);
			
			bytes=response.getBytes();
			ByteArrayInputStream outputStream=new ByteArrayInputStream(bytes);
			
			
			psUpdate.setBinaryStream(1, inputStream,request.getBytes().length);
			psUpdate.setBinaryStream(2, outputStream, response.getBytes().length);
			psUpdate.setString(3, uuid);
			psUpdate.executeUpdate();
		}catch(Exception ex)
		{ex.printStackTrace();
		}finally{
			// Logging failures are printed and swallowed, so they never replace the caller's
			// result or exception. Statements close before the commit, and a row inserted before a
			// failed update is still committed.
			try {
				if(psInsert != null) psInsert.close();
				if(psUpdate != null) psUpdate.close();
				if(connection != null){
					connection.commit();//commit
					connection.close();//close
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
	}
}
