/*
 * Reads three settings from SysParameters.properties under the working directory, initialises ARE
 * with one of them and opens a "Loan" connection through the configured database. It then counts
 * the pending loan, repay and plan rows of one line in BANK_FILE. Only when exactly one row of
 * each type is waiting does it build a task from the configured XML file and start it. Errors
 * inside the database block are logged and not rethrown, and the connection is released in the
 * finally block.
 */
package com.velvora.app.datax.gci;

import com.velvora.DBConnection.DBConnection;
import com.velvora.Task.ExecProgram.ExecAbstract;
import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.task.Task;
import com.velvora.task.TaskBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;

/**
 * 检查BANK_FILE表中指定LineID的待处理文件(loan,repay,plan),
 * 三种文件齐全时执行中原银行线上对接文件批量任务
 */
@SuppressWarnings("unused")
public class ZYBankFileTaskUtil extends ExecAbstract {
	/**
	 * Synchronized, so overlapping calls on the same instance run one after another.
	 */
	public synchronized void run() {
		String are = null;
		String task_batch = null;
		String database = null;
		//SysParameters.properties配置文件
		String sysParameters = System.getProperty("user.dir").concat("/sys-config/SysParameters.properties").replace("BatchShell", "");;
		Properties prop = null;
		try {
			// The path is the working directory plus "/sys-config/SysParameters.properties", with
			// every "BatchShell" removed.
			InputStream is = new FileInputStream(new File(sysParameters));
			prop = new Properties();
			prop.load(is);
			is.close();
			
		} catch (IOException e) {
			System.out.println("Error: Read SysParameters.properties file failed!!!");
			e.printStackTrace();
		}
		//读取各个配置项目
		for (Iterator<?> it = prop.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			String value = (String) prop.get(key);
			System.out.println("Now Loading " + key + "-" + value + "!!!");
			// Each variable is set only by its exact key; a key missing from the file leaves it
			// null, and that null is what reaches ARE.init, DBConnection or execute.
			are = key.equals("zybankfile_are") ? value : are;
			task_batch = key.equals("zybankfile_task_batch") ? value : task_batch;
			database = key.equals("zybankfile_database") ? value : database;
		}
		System.out.println("are:" + are);
		System.out.println("task_batch:" + task_batch);
		System.out.println("database:" + database);
		
		//初始化 ARE
		ARE.init(are);
		Log logger = com.velvora.are.ARE.getLog();
		//获取Loan数据库连接
		Connection con = null;
		try {
			con = new DBConnection(database).getConn("Loan");
			ResultSet rs = null;
			PreparedStatement ps = null;
			String batchState = "0";
			String curdeDuctDate = "";
			//获取当前的运行日期
			String sSql = "select CurdeDuctDate from Ploan_Setup";
            ps = con.prepareStatement(sSql);
            rs = ps.executeQuery();
            // Only the first row of Ploan_Setup is read; with no row the date stays an empty
            // string.
            if (rs.next()) {
            	curdeDuctDate = rs.getString("CurdeDuctDate"); 
            }
            curdeDuctDate.replace("/", "");
            int startFlag = 0;
            //执行SQL语句获取BANK_FILE表中待处理文件的个数,判断值是否为3
     		String selStart = " select count(distinct filetype) as dcount,count(filetype)  as count from BANK_FILE " +
     				" where lineid ='RL20170912000001' "+
     		  		" and  dealstatus='0' "+
     		  		" and  filetype in ('loan','repay','plan')";
     		ps = con.prepareStatement(selStart);
     		rs = ps.executeQuery();
     		if (rs.next()) {
     			int dcount = rs.getInt("dcount");
     			int count = rs.getInt("count");
     			//三种文件类型各存在一个时才满足启动条件
     			if(dcount==count&&count==3){
     				startFlag = 3;
     			}
     		}	
            //文件齐全时设置启动标志
            if(startFlag==3){
            	batchState = "1";
            }
            rs.close();
            ps.close();
            //日志打印
            logger.info("探测任务启动标志.....");
            if("1".equals(batchState)){
            	logger.info("开始执行中原银行线上对接文件批量任务！");
            	// Any exception from building or starting the task is caught below and only
            	// logged.
            	execute(task_batch);
            }
		}catch(Exception ex){
			logger.error("发生错误！错误信息："+ex.getMessage());
			ex.printStackTrace();
		}finally{
			clearResource(con);
		}
	}
	/**
	 * 设置ESB接口环境及数据源，根据任务列表XML文件创建并执行批量任务
	 * @param taskFile 任务列表XML文件
	 */
	private void execute(String taskFile) throws Exception {
		//日志打印
		ARE.getLog().fatal("taskFile="+taskFile);
		//ESB接口环境
		OCIConfig.setEnvironment("Cycle");
		//数据源名称
		OCIConfig.setDataSourceName("Loan");
		//创建任务
		Task task = TaskBuilder.buildTaskFromXML(taskFile);
		//若创建成功，则开始执行任务
		if(task!=null){
			// A null task is logged as fatal in the else branch below and is not thrown.
			task.start();
		}
		//任务创建失败
		else{
			//输出FATAL信息到日志
			ARE.getLog().fatal("创建任务失败！");
		}
	}
	/**
	 * 清理资源，释放数据库对象
	 * @param dbTools 需要关闭的数据库连接
	 */
	private void clearResource(Connection dbTools){
		if(dbTools!=null){
			try{
				// A close failure is logged as a warning, not thrown, so it cannot replace an
				// exception already raised in run.
				dbTools.close();
			}catch(SQLException ex){
	            //打印WARN信息到日志
	            ARE.getLog().warn(ex);
	        }
			dbTools = null;
		}
	}
}
