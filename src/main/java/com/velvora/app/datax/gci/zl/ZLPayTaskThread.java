/*
 * Sends ZL deduction payments for one worker's share. It loads the certificate path, pxf path,
 * send URL, key and batch size from etc/sendMasage.properties, then calls
 * ZLCutPayment.singlePayment with the connection and the mod/modvalue pair. The work is one
 * transaction: it is committed with status 1, or rolled back with status 2, and the connection is
 * closed in every case.
 */
package com.velvora.app.datax.gci.zl;

import com.velvora.app.datax.gci.deductacc.thread.BatchThread;
import com.velvora.app.datax.gci.gate.ZLCutPayment;
import com.velvora.are.util.DataConvert;

import java.io.FileInputStream;
import java.sql.SQLException;
import java.util.Properties;

public class ZLPayTaskThread extends BatchThread{

	public String cerPath = "";
	public String pxfPath = "";
	public String sendUrl = "";
	public String key = "";
	
	@Override
	public void run() {
		
		try {
			
			Properties properties = new Properties();
	        String path = System.getProperty("user.dir").concat("/etc/sendMasage.properties").replace("\\", "/");
			properties.load(new FileInputStream(path));
			
			this.cerPath = properties.getProperty("ZL_CertificatePath");
			this.pxfPath = properties.getProperty("ZL_PxfPath");
			this.sendUrl = properties.getProperty("ZL_PaySendUrl");
			this.key = properties.getProperty("ZL_KEY");
			
			// 手动控制批量交易提交
        	connection.setAutoCommit(false);
        	new ZLCutPayment().singlePayment(deductDate,cerPath,pxfPath,sendUrl,key,connection,mod,modvalue,properties.getProperty("EmailSender"),DataConvert.toInt(properties.getProperty("Pay_NUM")));

			// 执行所有操作完毕之后提交事务
	   		connection.commit();
	   		// 配置线程变量
			mainProcess.threadLogOff(this, 1); // 1-正常结束; 2-异常结束
			
		} catch (Exception e) {
			e.printStackTrace();
			
			try {
				connection.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			} 
			
			logger.error("证联扣款【" + this.getName() + "】出现异常，计息失败，正在向调度程序报告错误...");
			mainProcess.threadLogOff(this, 2);
			
		} finally{
			close();
		}
		
	}

}
