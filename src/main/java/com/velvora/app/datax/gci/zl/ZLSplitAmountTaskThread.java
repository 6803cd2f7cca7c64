/*
 * Splits ZL deduction amounts for one worker's share by calling ZLFundSplit.AmountSplit with the
 * connection, mod/modvalue, the EmailSender property and deductDate in one transaction, then
 * commits and reports 1, or rolls back and reports 2, closing in finally.
 */
package com.velvora.app.datax.gci.zl;

import com.velvora.app.datax.gci.deductacc.thread.BatchThread;
import com.velvora.app.datax.gci.gate.ZLFundSplit;

import java.io.FileInputStream;
import java.sql.SQLException;
import java.util.Properties;

public class ZLSplitAmountTaskThread extends BatchThread{

	
	@Override
	public void run() {
		
		try {
			// 手动控制批量交易提交
        	connection.setAutoCommit(false);
        	Properties properties = new Properties();
	        String path = System.getProperty("user.dir").concat("/etc/sendMasage.properties").replace("\\", "/");
			properties.load(new FileInputStream(path));
        	new ZLFundSplit().AmountSplit(connection,mod,modvalue,properties.getProperty("EmailSender"),deductDate);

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
			
			logger.error("证联批扣金额拆分【" + this.getName() + "】出现异常，计息失败，正在向调度程序报告错误...");
			mainProcess.threadLogOff(this, 2);
			
		}finally{
			close();
		}
		
	}

}
