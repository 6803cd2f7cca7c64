/*
 * Records the outcome of an outbound telephone call reported through request parameters. GET is
 * forwarded to doPost, which takes a transaction from StringTools, updates the matching
 * Soft_Telephone row and commits; failures disconnect and surface as ServletException.
 */
package com.velvora.web.servlet;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;

import java.io.IOException;
import java.sql.PreparedStatement;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TelephoneServlet extends HttpServlet {
	/**doGet，doPost方法
	 * 外拨电话处理
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try {
			System.out.println("doGet");	
			// Exceptions from doPost are rewrapped in a new ServletException that carries the
			// original message after the prefix.
			doPost(request,response);
		} catch(Exception e) {
			e.printStackTrace();
			throw new ServletException("响应request请求出错！" + e.getMessage());
        }
	}

	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		
		Transaction Sqlca =null;
		try{
			Sqlca = StringTools.getSqlca();
			// Parameters are positional: param5 is the row key, param4 the recording serial,
			// param2 the direction and param3 the status, while param1, the number, is only
			// logged.
			String sSerialNo = request.getParameter("param5");
			String sRecordSerialNo = request.getParameter("param4");
			String sTelephoneNo = request.getParameter("param1");
			String sDirection = request.getParameter("param2");
			String sStatus = request.getParameter("param3");
			System.out.println("--------------"+sSerialNo+"@"+sRecordSerialNo+"@"+sTelephoneNo);
			if(sSerialNo == null){ sSerialNo = ""; }
			if(sRecordSerialNo == null){ sRecordSerialNo = ""; }
			if(sTelephoneNo == null){ sTelephoneNo = ""; }
			if(sDirection == null){ sDirection = ""; }
			if(sStatus == null){ sStatus = ""; }
			// Without a SerialNo no row is touched, but the commit and disconnect below still run.
			if(!sSerialNo.equals("")){
				String sSql = " update Soft_Telephone set Direction = ?,"+
						      " Status = ?,RecordSerialNo = ? where SerialNo = ? ";
				PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
				// The finally block closes the statement even when executeUpdate throws, before
				// the outer catch disconnects.
				try {
					ps.setString(1, sDirection);
					ps.setString(2, sStatus);
					ps.setString(3, sRecordSerialNo);
					ps.setString(4, sSerialNo);
					ps.executeUpdate();
				} finally {
					ps.close();
				}
			}
			Sqlca.conn.commit();
			Sqlca.disConnect();
		} 
	    catch(Exception e) 
	    {
			// A failure while disconnecting is only printed, so the exception reported to the
			// caller is the original one.
			if(Sqlca!=null)
			try {
				Sqlca.disConnect();
			} catch (Exception e1) {
				e1.printStackTrace();
			} 
			e.printStackTrace();
			throw new ServletException("响应request请求出错！" + e.getMessage());
	    }
	}

}
