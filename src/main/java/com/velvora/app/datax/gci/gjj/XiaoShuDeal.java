/*
 * Runs a scheduled job that initialises ESB flags and system configuration, reads the current
 * deduction date from ploan_setup, and hands it with code "8001" to TransXiaoShuDeal.DealXiaoShu
 * on the same connection.
 */
package com.velvora.app.datax.gci.gjj;

import com.velvora.account.Deal.TransXiaoShuDeal;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.TimerTask.TimeO;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.OCIConfig;

import java.sql.Connection;

public class XiaoShuDeal extends TimeO{
	private Transaction Sqlca;
	
	private String deductDate = "";

	@Override
	public String runOP(Connection conn) throws Exception {
		
		try {
			OCIConfig.initEsbFlag(conn);
			SystemConfig.loadSystemConfig(true, conn);
			Sqlca = new Transaction(conn);
			// Autocommit is off from here, so the date query and DealXiaoShu share one open
			// transaction.
			conn.setAutoCommit(false);
			deductDate = DataConvert.toString(Sqlca.getString("select curdeductdate from ploan_setup"));
			new TransXiaoShuDeal().DealXiaoShu("8001", deductDate, conn);
			Sqlca.conn = null;
			System.out.println("平台结转 结束");
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get a new Exception with no message or cause, so the original is only
			// visible in the printed stack trace.
			throw new Exception();
		}
		return "";
	}
	
}
