/*
 * Polls the loan database on each run. It reads the first PLOAN_SETUP row, and only when its Login
 * column is "0" it loads bank-file settings into ReadBankConfigurationFile and selects every
 * active TimerTaskBankFile row that is due. JAVA rows go to TimeFactory.CreateBanKFile. SQL rows
 * have their Excute text executed, and endTimeTask then writes their next ExcuteTime. run opens
 * the connection, passes it down and closes it in its finally; the result sets are held in fields
 * and nulled once closed.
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

public class BankFileTimerTask extends ExecAbstract{
	/**
	 * Opened in run and closed and nulled in run's finally; excultTimeTask and endTimeTask receive
	 * it as a parameter.
	 */
	private Connection Loan = null;
	private Log logger = null;
	private ResultSet rs = null;
	private ResultSet excutRs = null;
	/**
	 * synchronized because the connection and result sets live in fields, so two overlapping runs
	 * on one instance would otherwise overwrite and close each other's objects.
	 */
	@Override
	public synchronized void run() {
		System.out.println("调用轮循开始：" + AppTools.getDateTime(new Date(), "HH:mm:ss"));
		DBConnection connPool = new DBConnection();
		String sLogin = "";
		PreparedStatement psmt = null;
		String sCurDate = "";
		
		logger = new Log("BankFileTimerTask");
		try {
			Loan = connPool.getConn("Loan");
			StringBuffer buffer = new StringBuffer();
			buffer.append("select * from PLOAN_SETUP");
			String sql = buffer.toString();
			try {
				psmt = Loan.prepareStatement(sql);
				
				rs = psmt.executeQuery();
				// Only the first PLOAN_SETUP row is read; with no row, sLogin stays empty and no
				// task is polled.
				if (rs.next()) {
					sLogin = rs.getString("Login");
					sCurDate = rs.getString("curdeductdate");
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw e;
			} finally {
				if (psmt != null) {
					psmt.close();
					psmt = null;
				}
				if (rs != null){
					rs.close();
					rs = null;
			    }
			}
			// Polling happens only when Login is exactly "0"; any other value, including null,
			// skips it.
			if ("0".equals(sLogin)) {
				excultTimeTask(Loan,sCurDate);
			}
		} catch (Exception e) {
			logger.warn("初始化运行错误,错误信息 " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (Loan != null) {
				try {
					Loan.close();
					Loan = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		System.out.println("调用轮循轮循结束："+ AppTools.getDateTime(new Date(),"yyyy-MM-dd HH:mm:ss"));
	}
	
	public void excultTimeTask(Connection Loan, String sCurDate) throws Exception{
		String serialno = "";
		String TaskMethod = "";
		String Time_IntervalType = "";
		String Time_Interval = "";
		String Excute = "";
		String ExcuteTime = "";
		String TaskName = "";
		String Email ="";
		String bLineID ="";
		String CongigStatus ="";
		String SavePath = "";
		Statement stmt = Loan.createStatement();
		System.out.println("============已进入轮询方法============");
		// Settings are reloaded from the properties file on every poll, before the task query; an
		// IOException or missing key leaves this method before the try, and run's catch logs it as
		// a warning.
		getReadConfigurationFile();
		StringBuffer buffer = new StringBuffer();
		try {
			// Now is inlined as a yyyy/MM/dd HH:mm:ss literal, the pattern endTimeTask writes, so
			// a task is due once its stored ExcuteTime text is not later than now; status '1'
			// marks an active task.
			buffer.append("select * from TimerTaskBankFile").append(" where status = '1' and '")
					.append(AppTools.getDateTime(new Date(), "yyyy/MM/dd HH:mm:ss")).append("' >= ExcuteTime");
			excutRs = stmt.executeQuery(buffer.toString());
			while (excutRs.next()) {
				serialno = DataConvert.toString(excutRs.getString("serialno"));
				TaskMethod = DataConvert.toString(excutRs.getString("TaskMethod"));
				Time_IntervalType = DataConvert.toString(excutRs.getString("Time_IntervalType"));
				Time_Interval = DataConvert.toString(excutRs.getString("Time_Interval"));
				Excute = DataConvert.toString(excutRs.getString("Excute"));
				ExcuteTime = DataConvert.toString(excutRs.getString("ExcuteTime"));
				TaskName = DataConvert.toString(excutRs.getString("TaskName"));
				Email = DataConvert.toString(excutRs.getString("Email"));
				CongigStatus = DataConvert.toString(excutRs.getString("CongigStatus"));
				SavePath = DataConvert.toString(excutRs.getString("SavePath"));
				bLineID = DataConvert.toString(excutRs.getString("LineID"));
				System.out.println("执行任务名称:" + TaskName);
				// JAVA tasks pass Excute and the scheduling columns to TimeFactory.CreateBanKFile;
				// endTimeTask is not called for them here.
				if ("JAVA".equals(TaskMethod)) {
					TimeFactory.CreateBanKFile(Excute, Loan, serialno, Time_IntervalType,Time_Interval, ExcuteTime, TaskName, bLineID, Email);
				}
				// SQL tasks run the Excute text as one statement on the same connection, then move
				// ExcuteTime forward; if the statement throws, the reschedule does not happen.
				if ("SQL".equals(TaskMethod)) {
					Statement taskStmt = Loan.createStatement();
					try {
						taskStmt.execute(Excute);
					} finally {
						taskStmt.close();
					}
					endTimeTask(Loan, serialno, Time_IntervalType, Time_Interval, ExcuteTime);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(excutRs != null){
				try {
					excutRs.close();
					excutRs = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (stmt != null){
				try {
					stmt.close();
					stmt = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Computes the next run time for serialno, stores it and commits. M and H add Time_Interval
	 * minutes or hours to the current clock, e.g. "30" with M gives now plus 30 minutes. D
	 * advances the date part of the old ExcuteTime and keeps its time of day: with "1", a task set
	 * for 08:00:00 runs at 08:00:00 the next day, however late this run was. Any other type writes
	 * an empty ExcuteTime. Errors are printed, not thrown.
	 */
	public void endTimeTask(Connection Loan, String serialno, String Time_IntervalType, String Time_Interval,
			String ExcuteTime) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd");
		PreparedStatement stmt = null;
		String ExcuteTimeFomat = "";
		try {
			Calendar cln = Calendar.getInstance();
			if ("M".equals(Time_IntervalType)) {
				cln.add(Calendar.MINUTE, DataConvert.toInt(Time_Interval));
				ExcuteTimeFomat = sdf.format(cln.getTime());
			}
			if ("H".equals(Time_IntervalType)) {
				cln.add(Calendar.HOUR, DataConvert.toInt(Time_Interval));
				ExcuteTimeFomat = sdf.format(cln.getTime());
			}
			if ("D".equals(Time_IntervalType)) {
				// The first 10 characters must be a yyyy/MM/dd date for the parse to succeed.
				String datePart = ExcuteTime.substring(0, 10);
				cln.setTime(sdfDate.parse(datePart));
				cln.add(Calendar.DAY_OF_MONTH, DataConvert.toInt(Time_Interval));
				ExcuteTimeFomat = ExcuteTime.replaceAll(datePart, sdfDate.format(cln.getTime()));
			}
			stmt = Loan.prepareStatement("update TimerTaskBankFile set ExcuteTime = ? where serialno = ?");
			stmt.setString(1, ExcuteTimeFomat);
			stmt.setString(2, serialno);
			stmt.executeUpdate();
			// The explicit commit makes the new ExcuteTime durable when the connection is not in
			// auto-commit mode.
			Loan.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				stmt = null;
			}
			
		}
		
	}
	
	/**
	 * Copies ten DR_ keys from a fixed absolute path into ReadBankConfigurationFile's static
	 * setters; each key must be present, since trim on a missing key throws NullPointerException.
	 */
	public void getReadConfigurationFile() throws IOException {
		Properties prop = new Properties();
		FileInputStream fis = new FileInputStream("/wls/appsystem/dsfapp/DSPM_TASK/BatchShell/etc/bankFileMessage.properties");
		prop.load(fis);
		ReadBankConfigurationFile.setDR_FileName(prop.getProperty("DR_FileName").trim());
		ReadBankConfigurationFile.setDR_FileUrl(prop.getProperty("DR_FileUrl").trim());
		ReadBankConfigurationFile.setDR_Separator(prop.getProperty("DR_Separator").trim());
		ReadBankConfigurationFile.setDR_Suffix(prop.getProperty("DR_Suffix").trim());
		ReadBankConfigurationFile.setDR_IsWin(prop.getProperty("DR_IsWin").trim());
		ReadBankConfigurationFile.setDR_EnvironUrl(prop.getProperty("DR_EnvironUrl").trim());
		ReadBankConfigurationFile.setDR_StorageTime(prop.getProperty("DR_StorageTime").trim());
		ReadBankConfigurationFile.setDR_EnviSuffix(prop.getProperty("DR_EnviSuffix").trim());
		ReadBankConfigurationFile.setDR_SENDURL(prop.getProperty("DR_SENDURL").trim());
		ReadBankConfigurationFile.setDR_AppointEmail(prop.getProperty("DR_AppointEmail").trim());
		fis.close();
		prop.clear();
	}
	

	
}
