/*
 * Runs the same polling pass as TimerTask, against TimerTaskDriverDSPC, with no PLOAN_SETUP on/off
 * check and no properties file load. run opens the "Loan" connection, and excultTimeTask selects
 * active rows whose ExcuteTime has passed and dispatches each by TaskMethod. JAVA rows go to
 * TimeFactory.CreateDSPC with the open connection, and SQL rows are run and then rescheduled by
 * endTimeTask. run's finally block closes the connection, and because the connection and result
 * set are instance fields, run is synchronized.
 */
package com.velvora.app.TimerTask;

import com.velvora.AppTools;
import com.velvora.DBConnection.DBConnection;
import com.velvora.Task.ExecProgram.ExecAbstract;
import com.velvora.app.log.Log;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimerTaskDSPC extends ExecAbstract {

	private Connection Loan = null;
	private Log logger = null;
	private ResultSet excutRs = null;
	
	public TimerTaskDSPC(){
		
	}
	
	public synchronized void run() {
		System.out.println("调用轮循开始："+AppTools.getDateTime(new Date(), "HH:mm:ss"));
		
		DBConnection dBConnection = new DBConnection();
		String logins = "";
		logger = new Log("TimerTaskDSPC");
		try {
			//开启数据库连接
			Loan = dBConnection.getConn("Loan");
			//根据时间轮循执行任务
			excultTimeTask(Loan,logins);
			
		} catch (Exception e) {
			logger.warn("初始化运行错误,错误信息 "+e.getMessage());
			e.printStackTrace();
		}finally{
			if(Loan != null){
				try {
					Loan.close();
					Loan = null;
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		
		System.out.println("调用轮循轮循结束："+AppTools.getDateTime(new Date(), "yyyy-MM-dd HH:mm:ss"));
	}

	
	public void excultTimeTask(Connection Loan,String logins)throws Exception{
		String serialNo = "";
		String taskMethod  = "";
		String executeDay = "";
		String time_IntervalType = "";
		String time_Interval = "";
		String excute = "";
		String excuteTime = "";
		String taskName = "";
		String email="";
		String congigStatus = "";
		String savePath="";
		Statement stmt = Loan.createStatement();
		
		System.out.println("============已进入轮询方法============");
		try {
			//找到需要定时任务的数据
			excutRs = stmt.executeQuery("select * from TimerTaskDriverDSPC where status = '1' and '"+AppTools.getDateTime(new Date(), "yyyy/MM/dd HH:mm:ss")+"' >= ExcuteTime");
			// The catch sits outside this loop, so an exception from one row ends the pass for all
			// later rows.
			while (excutRs.next()) {
				//任务流水号
				serialNo = DataConvert.toString(excutRs.getString("serialno"));
				//执行方式
				taskMethod = DataConvert.toString(excutRs.getString("TaskMethod"));
				//间隔时间单位(M分钟，H小时，D天)
				time_IntervalType = DataConvert.toString(excutRs.getString("Time_IntervalType"));
				//间隔时间
				time_Interval = DataConvert.toString(excutRs.getString("Time_Interval"));
				//执行内容（JAVA类或SQL语句）
				excute = DataConvert.toString(excutRs.getString("Excute"));
				//启动时间
				excuteTime = DataConvert.toString(excutRs.getString("ExcuteTime"));
				//任务名称
				taskName = DataConvert.toString(excutRs.getString("TaskName"));
				//发送邮箱
				email = DataConvert.toString(excutRs.getString("Email"));
				//是否执行主机
				congigStatus = DataConvert.toString(excutRs.getString("CongigStatus"));
				//文件保留路径
				savePath = DataConvert.toString(excutRs.getString("SavePath"));
				
				System.out.println("执行任务名称:"+taskName);
				
				//如果执行方式为java
				if("JAVA".equals(taskMethod)){
						// This method does not reschedule JAVA rows.
						TimeFactory.CreateDSPC(excute,Loan,serialNo,time_IntervalType,time_Interval,excuteTime);
				}
				//如果执行方式为SQL
				if("SQL".equals(taskMethod)){
					//使用单独的Statement执行，避免关闭正在遍历的结果集
					Statement taskStmt = Loan.createStatement();
					try {
						taskStmt.executeQuery(excute);
					} finally {
						taskStmt.close();
					}
					// Only reached when the task SQL did not throw, so a failing statement stays
					// due.
					this.endTimeTask(Loan,serialNo, time_IntervalType,time_Interval,excuteTime);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (excutRs != null) {
				try {
					excutRs.close();
					excutRs = null;
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
					stmt = null;
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			
		}
		
	}
	
	
	/*调用完成后重新改写时间*/
	public void endTimeTask(Connection Loan,String serialNo,String time_IntervalType,String time_Interval,String excuteTime)
	throws Exception{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd");
		Statement stmt = Loan.createStatement();
		String updateTimeNow = "";
		Calendar c = null;
		try {
			  c = Calendar.getInstance();
				//分钟
				if("M".equals(time_IntervalType)){
					c.add(Calendar.MINUTE, DataConvert.toInt(time_Interval));
					updateTimeNow = sdf.format(c.getTime());
				}
				//小时
				if("H".equals(time_IntervalType)){
					c.add(Calendar.HOUR, DataConvert.toInt(time_Interval));
					updateTimeNow = sdf.format(c.getTime());
				}
				//天
				if("D".equals(time_IntervalType)){
					
					// D keeps the stored time of day and moves only the first ten characters, the
					// yyyy/MM/dd part, by the given number of days; a value shorter than ten
					// characters throws, and the row is left unchanged.
					String updateTimeDay = excuteTime.substring(0, 10);
					c.setTime(sd.parse(updateTimeDay));
					c.add(Calendar.DATE, DataConvert.toInt(time_Interval));
					
					updateTimeNow  = excuteTime.replaceAll(updateTimeDay, sd.format(c.getTime()));
				}
			
				// An unrecognised interval type writes "" as ExcuteTime; the commit also covers
				// changes made by the task SQL on this connection.
				stmt.executeQuery("update TimerTaskDriverDSPC set ExcuteTime = '"+updateTimeNow+"' where serialno = '"+serialNo+"'");
				Loan.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (stmt != null) {
					try {
						stmt.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					stmt = null;
				}
			}
		
	}

}
