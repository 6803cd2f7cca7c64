/*
 * Builds one worker's share of the TL batch deduction data inside a single transaction. It reads
 * the payment time limit from code_library and loads settings from etc/sendMasage.properties under
 * the working directory. It passes both to TLInsertPayDecData.insertData, then commits and reports
 * 1 to mainProcess, or rolls back and reports 2.
 */
package com.velvora.app.datax.gci.gate;

import com.velvora.app.datax.gci.deductacc.thread.BatchThread;
import com.velvora.are.util.DataConvert;

import java.io.FileInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class TLInsertDataTaskThread extends BatchThread {
	public String LimitTime;
	
	@SuppressWarnings({ "static-access", "resource" })
	@Override
	public void run() {
		TLInsertPayDecData objThird = null;
		try {
			connection.setAutoCommit(false);
			//获取支付时限
			Statement stmt = connection.createStatement();
			ResultSet rs2 = stmt.executeQuery("select Attribute1 from code_library where codeno = 'TLThreadConfig' and bankno = 'TL' AND isinuse = '1'");
			// If several enabled rows match, the last one read wins; if none match, LimitTime
			// keeps its previous value.
			while (rs2.next()) {
				
				this.LimitTime = DataConvert.toString(rs2.getString("Attribute1"));
			}
		
		    Properties prop = new Properties();
		    String sendMagseFilePath = System.getProperty("user.dir").concat("/etc/sendMasage.properties").replace("\\", "/");
				prop.load(new FileInputStream(sendMagseFilePath));
			objThird = new TLInsertPayDecData();
			// InsertData_NUM must be an integer string, otherwise Integer.valueOf throws and the
			// whole thread rolls back.
			objThird.insertData(connection, deductDate, mod, modvalue,Integer.valueOf(prop.getProperty("InsertData_NUM")),prop.getProperty("EmailSender"),LimitTime,prop.getProperty("batchDeductURL"));
			connection.commit();
			mainProcess.threadLogOff(this, 1);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				connection.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			logger.error("通联批扣生成数据【"+this.getName()+"】出现异常，计息失败，正在向调度程序报告错误...");
			mainProcess.threadLogOff(this, 2);
		} finally {
			close();
		}
	}
}
