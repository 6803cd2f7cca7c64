/*
 * Runs one polling pass over scheduled tasks stored in the database. run opens the "Loan"
 * connection and reads the first PLOAN_SETUP row, and it calls excultTimeTask only when that row's
 * Login column is "0". excultTimeTask loads the properties file into ReadConfigurationFile and
 * selects active TimerTaskDriver rows whose ExcuteTime has passed. It then dispatches each row by
 * TaskMethod: JAVA rows go to TimeFactory, and SQL rows are executed on the same connection and
 * then rescheduled through endTimeTask. The connection and the result sets live in instance
 * fields, so run is synchronized to keep overlapping calls on one instance from sharing them.
 */
package com.velvora.app.TimerTask;

import com.velvora.AppTools;
import com.velvora.DBConnection.DBConnection;
import com.velvora.Task.ExecProgram.ExecAbstract;
import com.velvora.app.log.Log;
import com.velvora.are.util.DataConvert;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

public class TimerTask extends ExecAbstract {

	/**
	 * Opened by run and closed in its finally block; excultTimeTask and endTimeTask receive the
	 * connection as a parameter instead of reading this field.
	 */
	private Connection Loan = null;
	private Log logger = null;
	private ResultSet rs = null;
	/**
	 * Holds the due task rows; it is reset to null once closed, so the next pass starts with no
	 * leftover result set.
	 */
	private ResultSet excutRs = null;

	public TimerTask() {

	}

	@SuppressWarnings("deprecation")
	public synchronized void run() {
		System.out.println("调用轮循开始：" + AppTools.getDateTime(new Date(), "HH:mm:ss"));

		DBConnection dBConnection = new DBConnection();
		String Login = "";
		String logins = "";
		PreparedStatement stmt = null;
		String curdeductdate = "";
		logger = new Log("TimerTask");
		try {
			// 开启数据库连接
			Loan = dBConnection.getConn("Loan");
			// 读取开启关闭参数
			String sql = "select * from PLOAN_SETUP";

			try {
				stmt = Loan.prepareStatement(sql);
				rs = stmt.executeQuery();
				// Only the first PLOAN_SETUP row counts; with an empty table Login stays "" and no
				// task runs.
				if (rs.next()) {
					Login = rs.getString("Login");
					curdeductdate = rs.getString("curdeductdate");
				}
			} catch (SQLException e) {
				e.printStackTrace();
				// Rethrown so the outer catch logs it and skips the task pass; the finally below
				// still closes the statement and result set first.
				throw e;
			} finally {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
			}
			// Putting the constant first keeps a null Login column from throwing; any value other
			// than "0" skips the whole pass.
			if ("0".equals(Login)) {
				// 根据时间轮循执行任务
				excultTimeTask(Loan, curdeductdate);
			}
		} catch (Exception e) {
			logger.warn("初始化运行错误,错误信息 " + e.getMessage());
			e.printStackTrace();
		} finally {
			// This runs on every path, including failures inside excultTimeTask, so each pass
			// closes its own connection.
			if (Loan != null) {
				try {
					Loan.close();
					Loan = null;
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

		System.out.println("调用轮循轮循结束：" + AppTools.getDateTime(new Date(), "yyyy-MM-dd HH:mm:ss"));
	}

	public void excultTimeTask(Connection Loan, String logins) throws Exception {
		String serialNo = "";
		String taskMethod = "";
		String executeDay = "";
		String time_IntervalType = "";
		String time_Interval = "";
		String excute = "";
		String excuteTime = "";
		String taskName = "";
		String email = "";
		String congigStatus = "";
		String savePath = "";
		Statement stmt = Loan.createStatement();

		System.out.println("============已进入轮询方法============");
		// 读取配置文件
		this.getReadConfigurationFile();
		try {
			// 找到需要定时任务的数据
			excutRs = stmt.executeQuery("select * from TimerTaskDriver where status = '1' and '"
					+ AppTools.getDateTime(new Date(), "yyyy/MM/dd HH:mm:ss") + "' >= ExcuteTime");
			// An exception from any row is caught outside this loop, so one failing task ends the
			// pass for every later row.
			while (excutRs.next()) {
				// 任务流水号
				serialNo = DataConvert.toString(excutRs.getString("serialno"));
				// 执行方式
				taskMethod = DataConvert.toString(excutRs.getString("TaskMethod"));
				// 间隔时间单位(M分钟，H小时，D天)
				time_IntervalType = DataConvert.toString(excutRs.getString("Time_IntervalType"));
				// 间隔时间
				time_Interval = DataConvert.toString(excutRs.getString("Time_Interval"));
				// 执行内容（JAVA类或SQL语句）
				excute = DataConvert.toString(excutRs.getString("Excute"));
				// 启动时间
				excuteTime = DataConvert.toString(excutRs.getString("ExcuteTime"));
				// 任务名称
				taskName = DataConvert.toString(excutRs.getString("TaskName"));
				// 发送邮箱
				email = DataConvert.toString(excutRs.getString("Email"));
				// 是否执行主机
				congigStatus = DataConvert.toString(excutRs.getString("CongigStatus"));
				// 文件保留路径
				savePath = DataConvert.toString(excutRs.getString("SavePath"));
				
				System.out.println("执行任务名称:"+taskName);

				// 如果执行方式为java
				if ("JAVA".equals(taskMethod)) {
					// 是否执行主机
					if ("1".equals(congigStatus)) {
						// With CongigStatus "1" the factory gets the mail address and save path
						// but no connection; otherwise it gets the open connection. This method
						// does not reschedule JAVA rows.
						TimeFactory.CreateOTC(excute, serialNo, time_IntervalType, time_Interval, excuteTime, email, savePath);
					} else {
						TimeFactory.CreateO(excute, Loan, serialNo, time_IntervalType, time_Interval, excuteTime);
					}
				}
				// 如果执行方式为SQL
				if ("SQL".equals(taskMethod)) {
					// 使用单独的Statement执行，避免关闭正在遍历的结果集
					Statement taskStmt = Loan.createStatement();
					try {
						taskStmt.executeQuery(excute);
					} finally {
						taskStmt.close();
					}
					// Reached only when the task SQL did not throw, so a failing statement keeps
					// its old ExcuteTime and stays due.
					this.endTimeTask(Loan, serialNo, time_IntervalType, time_Interval, excuteTime);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The result set and then the statement are closed, each guarded so that a failure
			// closing one does not stop the other.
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

	/*
	 * 调用完成后重新改写时间
	 */
	public void endTimeTask(Connection Loan, String serialNo, String time_IntervalType, String time_Interval,
			String excuteTime) throws Exception {
		// M and H intervals count from the current time, not from the stored ExcuteTime: at 10:05
		// an M interval of "30" gives 10:35, whatever the old value was.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd");
		Statement stmt = Loan.createStatement();
		String updateTimeNow = "";
		Calendar c = null;
		
		try {
			c = Calendar.getInstance();
			// 分钟
			if ("M".equals(time_IntervalType)) {
				c.add(Calendar.MINUTE, DataConvert.toInt(time_Interval));
				updateTimeNow = sdf.format(c.getTime());
			}
			// 小时
			if ("H".equals(time_IntervalType)) {
				// Calendar.HOUR adds whole hours just as HOUR_OF_DAY would, so "2" at 23:10 gives
				// 01:10 on the next day.
				c.add(Calendar.HOUR, DataConvert.toInt(time_Interval));
				updateTimeNow = sdf.format(c.getTime());
			}
			// 天
			if ("D".equals(time_IntervalType)) {

				// The first ten characters are the yyyy/MM/dd part, so ExcuteTime must begin with
				// a date in that form; a shorter value throws here, and the catch then leaves the
				// row unchanged.
				String updateTimeDay = excuteTime.substring(0, 10);
				c.setTime(sd.parse(updateTimeDay));
				c.add(Calendar.DATE, DataConvert.toInt(time_Interval));

				// replaceAll treats the old date as a regex, which matches literally because it
				// holds only digits and slashes. The time of day is kept: with interval "1", day
				// 05 at 08:00:00 becomes day 06 at 08:00:00, and Calendar carries month ends over.
				updateTimeNow = excuteTime.replaceAll(updateTimeDay, sd.format(c.getTime()));
			}

			// For an unrecognised interval type updateTimeNow is still "", and that empty string
			// is written as the new ExcuteTime.
			stmt.executeQuery("update TimerTaskDriver set ExcuteTime = '" + updateTimeNow + "' where serialno = '"
					+ serialNo + "'");
			// Commits on the shared connection, which also covers anything the task SQL changed
			// through it.
			Loan.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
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
	
	public void getReadConfigurationFile() throws IOException {
		Properties props = new Properties();
		// 读取配置文件
		FileInputStream ConfigurationFileis = new FileInputStream("/wls/appsystem/dsfapp/DSPM_TASK/BatchShell/etc/sendMasage.properties");
		props.load(ConfigurationFileis);

		ReadConfigurationFile.setWechatUrl(props.getProperty("WechatUrl").trim());
		ReadConfigurationFile.setJJ_DOWN_PATH(props.getProperty("JJ_DOWN_PATH").trim());
		ReadConfigurationFile.setJJ_SAVE_PATH(props.getProperty("JJ_SAVE_PATH").trim());
		ReadConfigurationFile.setJJ_FTP_IP(props.getProperty("JJ_FTP_IP").trim());
		ReadConfigurationFile.setJJ_FTP_USER(props.getProperty("JJ_FTP_USER").trim());
		ReadConfigurationFile.setJJ_FTP_PASSWORD(props.getProperty("JJ_FTP_PASSWORD").trim());
		// The port is the only value converted to a number.
		ReadConfigurationFile.setJJ_FTP_PORT(DataConvert.toInt(props.getProperty("JJ_FTP_PORT").trim()));
		
		ReadConfigurationFile.setDR_FileName(props.getProperty("DR_FileName").trim());
		ReadConfigurationFile.setDR_FileUrl(props.getProperty("DR_FileUrl").trim());
		ReadConfigurationFile.setDR_Separator(props.getProperty("DR_Separator").trim());
		ReadConfigurationFile.setDR_Suffix(props.getProperty("DR_Suffix").trim());
		ReadConfigurationFile.setDR_IsWin(props.getProperty("DR_IsWin").trim());
		ReadConfigurationFile.setDR_EnvironUrl(props.getProperty("DR_EnvironUrl").trim());
		ReadConfigurationFile.setDR_StorageTime(props.getProperty("DR_StorageTime").trim());
		ReadConfigurationFile.setDR_EnviSuffix(props.getProperty("DR_EnviSuffix").trim());
		ReadConfigurationFile.setDR_Information(props.getProperty("DR_Information").trim());
		
		// 关闭文件
		ConfigurationFileis.close();
		props.clear();

	}

}
