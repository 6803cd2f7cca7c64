/*
 * Runs one worker thread's slice of WEBANK batch-deduct data generation in one transaction. It
 * reads the WeBankThreadConfig timeout from code_library, loads properties and calls
 * WeBankInsertPayDecData.insertData with deductDate and the mod/modvalue slice. It then commits
 * and reports status 1, or rolls back and reports status 2, and always calls close().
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
 * 微众银行批扣生成扣款流水的多线程任务
 */
public class WeBankInsertDataTaskThread extends BatchThread {

	//线程超时阀值
	public String  LimitTime;
	@Override
	public void run() {
		try {
			connection.setAutoCommit(false);
			
			String sql = "select Attribute1 from code_library where codeno = 'WeBankThreadConfig' and bankno = 'WEBANK' AND isinuse = '1'";
			Statement ps2 = connection.createStatement();
			ResultSet rs1 = ps2.executeQuery(sql);
			// The last matching row wins; with no match, LimitTime is passed as null.
			while (rs1.next()) {
				LimitTime = DataConvert.toString(rs1.getString("Attribute1"));
			}

			Properties prop = new Properties();
			// The properties file is read from etc directly under user.dir, with backslashes
			// turned to forward slashes.
			String url =  (System.getProperty("user.dir").concat("/etc/sendMasage.properties")).replace("\\", "/");
			prop.load(new FileInputStream(url));
			WeBankInsertPayDecData pay = new WeBankInsertPayDecData();        
			pay.insertData(connection, deductDate, mod, modvalue, Integer.valueOf(prop.getProperty("InsertData_NUM")), prop.getProperty("EmailSender"), LimitTime, prop.getProperty("batchDeductURL"));
			connection.commit();
			mainProcess.threadLogOff(this, 1);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				connection.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			logger.error("微众批扣生成数据【"+getName()+"】出现异常，计息失败，正在向调度程序报告错误...");
			// Status 2 tells the main process this thread failed.
			mainProcess.threadLogOff(this, 2);
		} finally {
			this.close();
		}
	}
}
