/*
 * Records the run state of each report-generation unit in task_run_status and copies finished
 * units into task_run_history. taskStart must run first: it caches the task name, description,
 * business date and the ReportCode of the task's "record" argument, and deletes earlier status
 * rows for that code. unitStart inserts a row with status "0" under a new serial number and stores
 * the serial on the unit as "run_serialno". unitEnd reads that serial back to update the row and
 * archive it. Database errors are only logged and never stop the task.
 */
package com.velvora.app.pbc.pidr.report;

import com.velvora.app.pbc.pidr.report.tools.DBManager;
import com.velvora.are.ARE;
import com.velvora.are.lang.StringX;
import com.velvora.are.sql.Connection;
import com.velvora.are.sql.Query;
import com.velvora.are.sql.tools.DBKeyUtil;
import com.velvora.task.ExecuteUnit;
import com.velvora.task.Task;
import com.velvora.task.dpx.recordset.Record;
import com.velvora.task.listener.TaskEventListener;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PoolListener implements TaskEventListener {

	private Record record; 
	private String code;
	private String taskName;
	private String taskDescribe;
	private Date bizdate;
	
	public void taskStart(Task task) {
		
		record = (Record) task.getArgument("record");
		taskName = task.getName();
		taskDescribe = task.getDescribe();
		bizdate = this.getBizDate(task);	
		// The report code is the unit name in every status row, so rows are cleared and created
		// per report.
		code = record.getField("ReportCode").getString();

		Connection conn = null;
		PreparedStatement ps = null;

		try {

			conn = ARE.getDBConnection(ARE.getProperty("pidr_dataSource"));
			String strSql = "delete from task_run_status where unitName=?";
			ps = conn.prepareStatement(strSql);
			ps.setString(1, code);
			ps.executeUpdate();
			conn.close();
			ps.close();
		} catch (SQLException e) {
			ARE.getLog().error("数据库连接创建异常", e);
		}finally {
			DBManager.close(ps);
			DBManager.close(conn);
		}
	}

	
	public void unitStart(ExecuteUnit unit, int index) {
			
		Connection conn = null;
		PreparedStatement ps = null;
		try {			
			conn = ARE.getDBConnection(ARE.getProperty("pidr_dataSource"));
			String strSql = "insert into  task_run_status " +
					" (serialno,statusType, taskname, taskdescribe," +
					" unitname,unitdescribe,begintime,status)" +
					" values " +
					" (:serialno,:statusType,:taskname, :taskdescribe," +
					" :unitname,:unitdescribe,:begintime,:status)";

			Query q = conn.createQuery(strSql);
			String serialno = DBKeyUtil.getSerialNo();

			q.setParameter("serialno", serialno).setParameter("statusType", "unit")
					.setParameter("taskname", taskName).setParameter("taskdescribe", taskDescribe)
					.setParameter("unitname", code).setParameter("unitdescribe", code + "报文生成单元")
					.setParameter("begintime", new Date()).setParameter("status", "0");
			q.executeUpdate();
			q.close();
			conn.close();

			// This is set only after the insert succeeds, so unitEnd skips any unit whose start
			// row was never written.
			unit.setAttribute("run_serialno", serialno);
		} catch (SQLException e) {
			ARE.getLog().error("数据库连接创建异常", e);
		}finally {
			DBManager.close(ps);
			DBManager.close(conn);
		}

	}


	public void unitEnd(ExecuteUnit unit, int index) {
		Task task = unit.getTask();
		String serialno = (String)unit.getAttribute("run_serialno");
		if(serialno == null){
			return;
		}
		// The row gets "1" only when the last unit returned 1; any other value, such as 2, is
		// stored as "2".
		String status = (task.getLastUnitExecuteStatus() == 1) ? "1" : "2";
		Connection conn = null;
		PreparedStatement ps = null;
		Query q = null ;
		
		try {
			
			conn = ARE.getDBConnection(ARE.getProperty("pidr_dataSource"));
			String strSql = "update  task_run_status " +
					" set status= :status,endtime=:endtime " +
					" where serialno=:serialno";
			q = conn.createQuery(strSql);
			q.setParameter("status", status).setParameter("endtime", new Date()).setParameter("serialno", serialno);	
			q.executeUpdate();			
			q.close();

			// This copy runs after the update, so the history row carries the new status and end
			// time. Its inputdate is the business date, not the run time.
			strSql = "insert into task_run_history(serialno,statusType,inputdate, taskname, taskdescribe, " +
					" unitname,unitdescribe, begintime,endtime,status)" +
					" select serialno,statusType,:inputdate, taskname, taskdescribe, unitname,unitdescribe, begintime,endtime,status from task_run_status" +
					" where taskname=:taskname  and serialno=:serialno";			
			q = conn.createQuery(strSql);
			q.setParameter("inputdate",this.getBizDate(task)).setParameter("taskname", task.getName()).setParameter("serialno", serialno);	
			q.executeUpdate();
			q.close();
			conn.close();	
		} catch (SQLException e) {
			ARE.getLog().error("数据库连接创建异常", e);
		}finally {
			DBManager.close(conn);
			DBManager.close(q);
			DBManager.close(ps);
		}
	}
	
	/**
	 * Looks for BizDate in the task's properties, then in its attributes, then in the global
	 * properties, and returns the current time if none is set. The value is tried as yyyy/MM/dd,
	 * then yyyy:MM:dd, then yyyy-MM-dd, so a dash-separated value fails the first two patterns and
	 * parses on the third. If no pattern matches, the error is logged and null is returned.
	 */
	private Date getBizDate(Task task) {
		Date bizDate = null;
		String sBizDate= task.getProperty("BizDate");
		if (StringX.isEmpty(sBizDate))
			sBizDate = (String)task.getAttribute("BizDate");
		if (StringX.isEmpty(sBizDate))
			sBizDate = ARE.getProperty("BizDate");
		if (StringX.isEmpty(sBizDate))
			return new Date();
		try {
			bizDate = new SimpleDateFormat("yyyy/MM/dd").parse(sBizDate);

		} catch (ParseException e) {
			
			try {
				bizDate = new SimpleDateFormat("yyyy:MM:dd").parse(sBizDate);

			} catch (ParseException ex) {
				try {
					bizDate = new SimpleDateFormat("yyyy-MM-dd").parse(sBizDate);

				} catch (ParseException ex1) {
					ARE.getLog(this.getClass()).error("DBTaskRecovery  bizDate格式与日期不匹配" + ex1);
				}
			}
		}
		return bizDate;
	}
	

}
