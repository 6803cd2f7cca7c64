/*
 * Generates ZL deduction detail rows for one worker's share inside a single transaction. It reads
 * a time limit from code_library and settings from etc/sendMasage.properties, fills params, and
 * passes them with the connection to ZLInsertPayDecData. On success it commits and reports status
 * 1 to mainProcess. On any exception it rolls back and reports 2, and the connection is closed
 * either way.
 */
package com.velvora.app.datax.gci.zl;

import com.velvora.app.datax.gci.deductacc.thread.BatchThread;
import com.velvora.app.datax.gci.gate.ZLInsertPayDecData;
import com.velvora.are.util.DataConvert;

import java.io.FileInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

public class ZLInsertDataTaskThread extends BatchThread{

	public HashMap<String, Object> params = new HashMap<String, Object>();
	public String LimitTime;
	@Override
	public void run() {
		
		try {
			// 手动控制批量交易提交
        	connection.setAutoCommit(false);
        	
        	// If several rows match, the loop keeps the last Attribute1; if none match, LimitTime
        	// stays null and is passed on as null.
        	String sql = "select Attribute1 from code_library where codeno = 'ZLThreadConfig' and bankno = 'ZL' AND isinuse = '1'";
        	Statement statement = connection.createStatement();
        	ResultSet resultSet = statement.executeQuery(sql);
        	
			while(resultSet.next()){
				LimitTime = DataConvert.toString(resultSet.getString("Attribute1")); // 超时时间
	   		}
			
			Properties properties = new Properties();
	        // The path is resolved against the working directory, and backslashes become forward
	        // slashes so Windows-style separators still work.
	        String path = System.getProperty("user.dir").concat("/etc/sendMasage.properties").replace("\\", "/");
			properties.load(new FileInputStream(path));
	        
	        // 参数初始化
	        params.put("businessDate", deductDate);
	        params.put("channel", "ZL");
	        params.put("limitedTime", LimitTime);
	        params.put("mod", mod);
	        params.put("modvalue", modvalue);	// 取模分组余数
	        params.put("email", properties.getProperty("EmailSender"));
	        params.put("num", properties.getProperty("InsertData_NUM"));
        	// 生成扣款明细
	        ZLInsertPayDecData InsertDecData = new ZLInsertPayDecData();
	        InsertDecData.InsertDecData(params,connection);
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
			
			logger.error("证联批扣生成数据【" + this.getName() + "】出现异常，计息失败，正在向调度程序报告错误...");
			mainProcess.threadLogOff(this, 2);
			
		}finally{
			close();
		}
		
	}

}
