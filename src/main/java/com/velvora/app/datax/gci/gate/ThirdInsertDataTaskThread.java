/*
 * Runs one worker thread's slice of the NEW_ZL batch-deduct data generation inside a single
 * transaction. It reads a timeout threshold from code_library, loads settings from a properties
 * file under the working directory, and passes the connection, deductDate and the mod/modvalue
 * slice to ThirdInsertPayDecData.insertData. It then commits and reports status 1 to the main
 * process, or rolls back and reports status 2 on any exception, and always calls close().
 */
package com.velvora.app.datax.gci.gate;

import com.velvora.app.datax.gci.deductacc.thread.BatchThread;
import com.velvora.are.util.DataConvert;

import java.io.FileInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * 证联平台化批扣生成扣款流水的多线程任务
 *
 */
public class ThirdInsertDataTaskThread extends BatchThread {

	//线程超时阀值
	public String  LimitTime;
	@Override
	public void run() {
		try {
			// Turning auto-commit off makes the insert work and the commit or rollback below act
			// as one unit.
			connection.setAutoCommit(false);
			
			String sql = "select Attribute1 from code_library where codeno = 'ThirdThreadConfig' and bankno = 'NEW_ZL' AND isinuse = '1'";
			Statement ps2 = connection.createStatement();
			ResultSet rs1 = ps2.executeQuery(sql);
			// If several rows match, the last one read wins; if none match, LimitTime stays null
			// and is passed on as null.
			while (rs1.next()) {
				LimitTime = DataConvert.toString(rs1.getString("Attribute1"));
			}
			
			Properties prop = new Properties();
			String url =  (System.getProperty("user.dir").concat("/BatchShell/etc/sendMasage.properties")).replace("\\", "/");
			prop.load(new FileInputStream(url));
			ThirdInsertPayDecData pay = new ThirdInsertPayDecData();        
			// A missing InsertData_NUM makes Integer.valueOf throw NumberFormatException, which
			// lands in the catch and reports status 2.
			pay.insertData(connection, deductDate, mod, modvalue, Integer.valueOf(prop.getProperty("InsertData_NUM")), prop.getProperty("EmailSender"), LimitTime, prop.getProperty("batchDeductURL"), "NEW_ZL", "ZL", "证联平台化");
			connection.commit();
			mainProcess.threadLogOff(this, 1);
		} catch (Exception e) {
			System.out.println("ThirdInsertDataTaskThread系统异常:"+e);
			try {
				connection.rollback();
			} catch (SQLException ex) {
				System.out.println("ThirdInsertDataTaskThread系统异常:"+ex);
			}
			logger.error("证联NEW_ZL批扣生成数据【"+getName()+"】出现异常，计息失败，正在向调度程序报告错误...");
			mainProcess.threadLogOff(this, 2);
		} finally {
			this.close();
		}
	}
}
