/*
 * Records each report unit run in the task_run_status and task_run_history tables of the
 * ecr_dataSource database. taskStart must run first: it caches the report code from the task's
 * "record" argument, the task name, the description and the business date in fields that the later
 * callbacks use. unitStart inserts a status row with status "0" and stores its serial number on
 * the unit as "run_serialno". unitEnd reads that number back, sets the final status and end time,
 * and copies the row into history.
 */
package com.velvora.app.pbc.ecr.report;

import com.velvora.are.ARE;
import com.velvora.task.dpx.recordset.Record;
import com.velvora.are.lang.StringX;
import com.velvora.are.sql.tools.DBKeyUtil;
import com.velvora.task.ExecuteUnit;
import com.velvora.task.Task;
import com.velvora.task.listener.TaskEventListener;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PoolListener implements TaskEventListener{
	private Record record;
	private String code;			//报文代码
	private String taskName;		//任务名称
	private String taskDescribe;	//任务描述
	private String bizdate;			//日期
	
	@Override
	public void taskStart(Task task) throws Exception{
		record = (Record) task.getArgument("record");
		// 运行的TaskName
		taskName = task.getName();
		// 运行的taskName描述
		taskDescribe = task.getDescribe();
		// 业务日期
		bizdate = getBizDate(task);
		code = record.getField("ReportCode").getString();
		
        Connection con =null;
        PreparedStatement ps =null;
        try{
    		con = ARE.getDBConnection(ARE.getProperty("ecr_dataSource"));
			// Deleting earlier rows for the same code and date leaves a rerun of that day with no
			// status rows until unitStart inserts new ones.
			ps = con.prepareStatement("delete from task_run_status where unitName=? and inputdate=?");
			ps.setString(1, code);
			ps.setString(2, bizdate);
			ps.executeUpdate();
	        con.close();
	        ps.close();
        }finally{
        	con.close();
        	ps.close();
        }
	}
	@Override
	public void unitStart(ExecuteUnit unit, int status) throws Exception {
        Connection con =null;
        PreparedStatement ps =null;
        try{
    		con = ARE.getDBConnection(ARE.getProperty("ecr_dataSource"));
			String sql = "insert into task_run_status (serialno,statusType,inputdate," +
					" taskname, taskdescribe, unitname,unitdescribe, begintime,status) values (?,?,?,?,?,?,?,?,?)";
			String runNo = DBKeyUtil.getSerialNo();
			ps = con.prepareStatement(sql);
			ps.setString(1, runNo);
			ps.setString(2,"unit");
			ps.setString(3, bizdate);
			ps.setString(4, taskName);
			ps.setString(5, taskDescribe);
			ps.setString(6, code);
			// The unit description is built from the code; code "A1" gives "A1报文生成单元".
			ps.setString(7, code+"报文生成单元");
			ps.setString(8, now());
			// The row keeps "0" until unitEnd overwrites it with "1" or "2".
			ps.setString(9, "0");
			ps.executeUpdate();
	        con.close();
	        ps.close();
			unit.setAttribute("run_serialno", runNo);
        }finally{
        	con.close();
        	ps.close();
        }
	}
	@Override
	public void unitEnd(ExecuteUnit unit, int unitStatus) throws Exception {
		Task task = unit.getTask();
		String runNo = (String)unit.getAttribute("run_serialno");
		// A unit with no stored serial number, for example because unitStart threw before storing
		// it, gets no status update or history row.
		if (runNo == null)
		{
			return;
		}
        Connection con =null;
        PreparedStatement ps =null;
        PreparedStatement pslog =null;
        
		// The state comes from the task's last unit execute status rather than the unitStatus
		// parameter; only 1 counts as success, and any other value, such as 0 or 3, is written as
		// "2".
		int state = task.getLastUnitExecuteStatus();
		String status = (state==1)?"1":"2";

		try{
			con = ARE.getDBConnection(ARE.getProperty("ecr_dataSource"));
			// 更新任务结束状态、结束时间
			ps = con.prepareStatement("update  task_run_status set status=? ,endtime=? where serialno=?");
			ps.setString(1, status);
			ps.setString(2, now());
			ps.setString(3, runNo);
			ps.executeUpdate();
			ps.close();
			
			// 插入历史表，将此条记录作为一条已完成的任务运行记录存放在任务运行历史表中
			pslog = con.prepareStatement("insert into task_run_history(serialno,statusType,inputdate, taskname, taskdescribe, unitname," +
											"unitdescribe, begintime,endtime,status) "+
									"select serialno,statusType,inputdate, taskname, taskdescribe, unitname, "+
									"unitdescribe, begintime,endtime,status from task_run_status where "+
									"serialno=?");
			pslog.setString(1,runNo);
			pslog.executeUpdate();
			con.close();
			pslog.close();
		}finally{
			con.close();
			ps.close();
			pslog.close();
		}
	}
	/**
	 * 获取业务日期
	 * @param t
	 * @return
	 */
	private String getBizDate(Task t) {
		// The first non-empty value wins, tried in this order: the task property, the task
		// attribute, the ARE property, and finally today's date as yyyy/MM/dd.
		String bizdate = t.getProperty("BizDate");		
		if(StringX.isEmpty(bizdate)){	//Task自带属性
			bizdate = (String)t.getAttribute("BizDate");
		}
		if(StringX.isEmpty(bizdate)){	//系统配置文件
			bizdate = ARE.getProperty("BizDate");
		} 
		if(StringX.isEmpty(bizdate)){	//系统当前日期
			bizdate = (new SimpleDateFormat("yyyy/MM/dd")).format((new Date()));
		}
		return bizdate;
	}
	
	/**
	 * 获取当前日期的字符串
	 * @return 
	 */
	private String now() {
		// Begin and end times are stored as strings in yyyy/MM/dd HH:mm:ss form, and a new
		// formatter is created on each call.
		return (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(new Date());
	}
}
