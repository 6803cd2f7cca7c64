/*
 * Launches the secondary batch on a timer. Each run loads file locations from
 * SysParameters.properties and opens a Loan connection. It may then raise ProvideDataflag in
 * ploan_setup once the configured date and start time are reached. Next it reads BatchDealFlag and
 * ProvideDataflag: a nightly batch in progress blocks the start, while a raised ProvideDataflag
 * builds and starts the task from the configured task file. The connection is closed at the end of
 * every run.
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class ProvideDataTask extends ExecAbstract{
	/**
	 * 该进程用于定时启动二次批量任务；
	 */
	public synchronized void run(){
		String are_file=null;
		String task_batch_file=null;
		String database_file=null;
        // The path is the working directory plus /sys-config/SysParameters.properties with every
        // BatchShell removed, so a launch from /app/BatchShell reads
        // /app//sys-config/SysParameters.properties.
        String sysPath = System.getProperty("user.dir").concat("/sys-config/SysParameters.properties").replace("BatchShell","");
        
        //读取属性文件信息
        Properties properties = null;
        try{
	        InputStream input = new FileInputStream(new File(sysPath));
	        properties = new Properties();
	        properties.load(input); 
	        input.close();
        }catch(IOException e){
            System.out.println("Error: Read SysParameters.properties file failed!!!");
            e.printStackTrace();
        }
        Set<Object> set = properties.keySet();   
        Iterator<Object> iter = set.iterator(); 
        
        // Only the providedata_are, providedata_task_batch and providedata_database keys are kept,
        // though every entry is printed.
        while(iter.hasNext()){
        	String key = (String) iter.next();
        	String value = (String) properties.get(key);
        	System.out.println("Now Loading "+key+"-"+value+"!!!");
        	if(key.equals("providedata_are"))
            {
        		are_file=value;
            }
        	if(key.equals("providedata_task_batch"))
        	{
        		task_batch_file=value;
        	}
        	if(key.equals("providedata_database"))
        	{
        		database_file=value;
        	}
        }
        System.out.println("are:"+are_file);
        System.out.println("task_batch:"+task_batch_file);
        System.out.println("database:"+database_file);
        
        long interval=ti.getInterval();
		ARE.init(are_file);
		Log logger = ARE.getLog();
		String BatchDealFlag = "0";
		String providedataflag = "0";
		Connection connID = null;
		try{
			connID = new DBConnection(database_file).getConn("Loan");
			
			//更新标志位
			this.updateBatchFlag(interval,connID);
			
			PreparedStatement ps = connID.prepareStatement(" select  BatchDealFlag,ProvideDataflag from ploan_setup ");
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				BatchDealFlag = rs.getString("BatchDealFlag");
				providedataflag = rs.getString("ProvideDataflag");
			}
								
			rs.close();
			ps.close();
			
			// BatchDealFlag '1' takes precedence: the secondary batch does not start while it is
			// set, even if ProvideDataflag is also '1'.
			if("1".equals(BatchDealFlag)){
				logger.info("晚间任务正在启动，不能启动二次批量任务！");
				return;
			}
			logger.info("探测任务启动标志.....");
			if("1".equals(providedataflag)){
				logger.info("开始执行二次批量任务！");
				execute(task_batch_file);
			};
		} catch (Exception e) {
			logger.error("发生错误！错误信息："+e.getMessage());
			e.printStackTrace();
		} finally {
			clearResource(connID);
		}
	}
	/**
	 * The environment and data source are set on OCIConfig before the task is built, so task units
	 * see the Cycle environment and the Loan source.
	 */
	private void execute(String task_batch_file) throws Exception {
		ARE.getLog().fatal("taskFile="+task_batch_file);
		OCIConfig.setEnvironment("Cycle");
		OCIConfig.setDataSourceName("Loan");
		Task task = TaskBuilder.buildTaskFromXML(task_batch_file);
		if(task != null)
			task.start();
		else
			ARE.getLog().fatal("创建任务失败！");
	}
	/**
	 * 在任务结束后清理资源
	 */
	private void clearResource(Connection conn){
		if(conn != null){
			try{
				conn.close();
			}
			catch (SQLException e){ ARE.getLog().warn(e); }
			conn = null;
		}
	}
	
	/**
	 * 更新批量标志位：
	 *    以ploan_setup表中下次批量执行日期为依据，
	 *        如果下次执行日期等于当前日期，且当前时间已到批量执行时间，更新批量标志为"1";
	 */
	private void updateBatchFlag(long interval,Connection conn) throws Exception{
		// A missing start time or next date throws, and run reports that through its catch.
		String ProvideDatabegintime = "";
		String nextProvideDate = "";
		PreparedStatement ps = null;
		
		Calendar ca = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String currentDate = sdf.format(ca.getTime());
		ps = conn.prepareStatement(" select ProvideDatabegintime,nextProvideDatadate  from ploan_setup ");
		ResultSet rs2 = ps.executeQuery();
		if(rs2.next()){
			ProvideDatabegintime  = rs2.getString("ProvideDatabegintime");
			nextProvideDate  = rs2.getString("nextProvideDatadate");
		}
		
		rs2.close();
		ps.close();
		
		if(ProvideDatabegintime == null || ProvideDatabegintime.length() == 0)
			throw new Exception("ploan_setup中批量执行时间未定义！");
		
		if(nextProvideDate == null || nextProvideDate.length() == 0)
			throw new Exception("ploan_setup中下次批量执行日期未定义！");
		
		//判断是否可以更新批量标志位
		String[] time = ProvideDatabegintime.split(":");
		
		Calendar caBegin = Calendar.getInstance();
		Calendar caNow = Calendar.getInstance();
		caBegin.set(caBegin.get(Calendar.YEAR),caBegin.get(Calendar.MONTH),caBegin.get(Calendar.DAY_OF_MONTH), Integer.parseInt(time[0]),
					Integer.parseInt(time[1]), Integer.parseInt(time[2]));
		
		if(caNow.getTimeInMillis() < caBegin.getTimeInMillis())//未到批量执行时间
			return;
		// The stored date is compared as text with today in yyyy/MM/dd, so it must use exactly
		// that format to match.
		if (!(nextProvideDate.equals(currentDate)))//执行日期不等于当前日期
			return;
		
		//更新标志位
		String updateStr = " update ploan_setup set ProvideDataflag = '1' ";
		ps = conn.prepareStatement(updateStr);
		ps.execute();
		ps.close();
	}
}
