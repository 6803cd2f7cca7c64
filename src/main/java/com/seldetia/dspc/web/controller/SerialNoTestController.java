/*
 * Handles POST /testSerialNo. It opens a transaction, gets a serial number from
 * DBFunction.getSerialNo with the arguments "AS" and "", stores it in the testSerialNo table,
 * commits, and closes the connection. Errors are printed and rethrown so they reach the servlet
 * container. The method returns void, so the response body is empty.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SerialNoTestController {
	/*
	 * 用于测试编号生成器
	 * */
	@RequestMapping(value = "/testSerialNo", method = RequestMethod.POST)
	@ResponseBody
	public void testSerialNo(HttpServletRequest req, HttpServletResponse res) throws Exception {
		Transaction sqlca = null;
		try{
			sqlca = StringTools.getSqlca();
			String sr = DBFunction.getSerialNo("AS","",sqlca) ;
			// The generated number becomes the single column value of one new row.
			sqlca.executeSQL("insert into testSerialNo(sn) values( '"+sr+"' )");
			// The commit must run before the finally block closes the connection, or the inserted
			// row is not kept.
			sqlca.conn.commit();
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}finally{
			if(sqlca != null){
				try {
					// Closing runs on success and on failure; a close error is printed and
					// rethrown.
					sqlca.conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
	}
}
