/*
 * Each thread reads singleDeductURL from etc/sendMasage.properties under the working directory and
 * runs zyBankDeduct on its mod/modvalue slice. It then commits and reports 1 to the main process,
 * or rolls back and reports 2 on any exception.
 */
package com.velvora.app.datax.gci.gate;

import com.velvora.app.datax.gci.deductacc.thread.BatchThread;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;

public class ZyBankConsulteFeeDeductThread extends BatchThread{
	public void run(){
		try{
			connection.setAutoCommit(false);
			
			Properties prop = new Properties();
			String filePath=System.getProperty("user.dir").concat("/etc/sendMasage.properties").replace("\\", "/");
			InputStream in = new FileInputStream(filePath);
			prop.load(in);
			
			ZyBankConsulteFeeDeduct bankFeeDeduct = new ZyBankConsulteFeeDeduct();

			bankFeeDeduct.zyBankDeduct(connection,mod, modvalue,prop.getProperty("singleDeductURL"));
			
			connection.commit();
			mainProcess.threadLogOff(this, 1);		
		} catch(Exception e) {
			e.printStackTrace();
			
			try {
				// Rollback only undoes uncommitted work; request rows were already committed by
				// InsertThirdDeduct.
				connection.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			logger.error("中原银行咨询费扣款【" + this.getName() + "】出现异常，计息失败，正在向调度程序报告错误...");
			mainProcess.threadLogOff(this, 2);
		}finally {
			close();
		}
	}
}
