/*
 * Keeps the TimingTask_Plan table in step with TimingTask_schedule and records field changes in
 * TaskChange_log. The run method picks one action from the ChangeType attribute. Each action works
 * on the caller's Transaction connection through bindStatement and runUpdate, which bind every
 * parameter as a string. A schedule edit is logged in two calls that share one change serial
 * number: beforemodify first writes each column's old value with status '0', then modify copies
 * the schedule onto the active plan row and fills in the new values, so beforemodify must run
 * first for the log rows to exist.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

/**
 * <p>Title: 定时任务调度后台服务程序<p>
 */
public class TaskPlanCalculater extends Bizlet {
	//****************************************************************************************************
	/**
	 * @param Attribute:
	 * ObjectNo
	 * TaskTypeNo
	 * ChangeType: add(新增)、delete(删除)、beforemodify(记录修改前值)、modify(记录修改后值)、deuse(计划失效)
	 * UserID: 用户号
         * @return
         */
        public Object run(Transaction Sqlca) throws Exception {
            	//获得组件参数	
		String sTaskTypeNo = (String)getAttribute("TaskTypeNo");
		// ObjectNo means different things per action: it is the change serial number for modify
		// and beforemodify, and the plan SerialNo for deuse, while add and delete ignore it.
		String sChangeType = (String)getAttribute("ChangeType");		
		String sObjectNo = (String)getAttribute("ObjectNo");
		String sUserID = (String)getAttribute("UserID");
		
		// An unrecognised ChangeType matches no branch, and the method still returns OK with
		// nothing written.
		if(sChangeType.equals("add")) addNewTaskPlan(sTaskTypeNo,Sqlca); 
		else if(sChangeType.equals("delete")) deleteTaskPlan(sTaskTypeNo,Sqlca);
		else if(sChangeType.equals("modify")) modifyTaskPlan(sTaskTypeNo,Sqlca,sObjectNo);
		else if(sChangeType.equals("beforemodify")) beforeModify(sTaskTypeNo,Sqlca,sObjectNo,sUserID);
		else if(sChangeType.equals("deuse")) deusePlanBySerialNo(sObjectNo,sTaskTypeNo,sUserID,Sqlca);		
		return "OK";
	}

	/**
	 * Prepares sSql on the transaction's connection and binds sParams in order to placeholders
	 * 1..n as strings, so the array length must equal the number of question marks; the caller
	 * owns the returned statement and must close it.
	 */
	private static PreparedStatement bindStatement(Transaction Sqlca,String sSql,String[] sParams) throws Exception
	{
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		for(int i=0;i<sParams.length;i++) ps.setString(i+1,sParams[i]);
		return ps;
	}

	/**
	 * Executes one insert, update or delete and closes the statement in the finally block, so it
	 * is released even when executeUpdate throws; the exception still propagates to the caller.
	 */
	private static void runUpdate(Transaction Sqlca,String sSql,String[] sParams) throws Exception
	{
		PreparedStatement ps = bindStatement(Sqlca,sSql,sParams);
		try
		{
			ps.executeUpdate();
		}finally
		{
			ps.close();
		}
	}

	/**
	 * 修改定时任务 时，如果计划表中有该调度，则直接更新计划表中的调度的状态；如果计划表中无该调度，则立即插入一条
	 * @param sTaskTypeNo
	 * @param Sqlca
	 * @throws Exception
	 */
	public void modifyTaskPlan(String sTaskTypeNo,Transaction Sqlca,String sChangeSerialNo) throws Exception
	{			
		//如果计划表中没有该调度，则立即插入一条
		PreparedStatement psCount = bindStatement(Sqlca,"select count(*) from TimingTask_Plan where TaskTypeNo=? and status='1' and isinuse='1'",new String[]{sTaskTypeNo});
		// The count of pending (status '1') plan rows that are in use decides between inserting a
		// fresh plan row and refreshing the existing one.
		ResultSet rsCount = psCount.executeQuery();
		int iCount = rsCount.next() ? rsCount.getInt(1) : 0;
		rsCount.close();
		psCount.close();
		if(iCount==0)
		{
			// With no active plan, one is inserted from the schedule, which only happens if the
			// schedule row is in use; this path writes no change log, so rows from an earlier
			// beforemodify keep status '0' and no new value.
			addNewTaskPlan(sTaskTypeNo,Sqlca);
		}
		else  //如果计划表中存在该调度，则直接更新计划表中的调度的状态
		{
			//取各项参数			
			String sParamsc="",sTaskClassc="",sIsInusec="",sTaskType="",sNextRunTime="",sMaxRetryTimes="";
			String sDependsBatchc = "";
			ResultSet rsTemp = null;
			// Reads the schedule without an IsInUse filter, so a schedule that is switched off is
			// copied too, and its IsInuse value of '0' drops the plan row out of the active set.
			String sSql = "select * from Timingtask_schedule where TaskTypeNo=?";
			PreparedStatement psTemp = bindStatement(Sqlca,sSql,new String[]{sTaskTypeNo});
			rsTemp = psTemp.executeQuery();
			if(rsTemp.next()){
				sParamsc = rsTemp.getString("params");
				sTaskClassc = rsTemp.getString("taskclass");
				sIsInusec = rsTemp.getString("IsInuse");
				sTaskType = rsTemp.getString("isBatch");
				sNextRunTime = rsTemp.getString("nextruntime");
				sMaxRetryTimes = rsTemp.getString("maxretrytimes");
				sDependsBatchc = rsTemp.getString("DependsBatch");
				// DependsBatch is stored as empty rather than null, as in addNewTaskPlan; after
				// the plan update, nextruntime becomes the plan's plantime.
				if (sDependsBatchc==null)  sDependsBatchc="";
				
				//更新计划表中的调度属性
				runUpdate(Sqlca,"update TimingTask_Plan set params=?,taskclass=?,IsInuse=?,isBatch=?,DependsBatch=?,plantime=?,maxretrytimes=? where TaskTypeNo=? and status='1' and isinuse='1'",
						new String[]{sParamsc,sTaskClassc,sIsInusec,sTaskType,sDependsBatchc,sNextRunTime,sMaxRetryTimes,sTaskTypeNo});
				
				//在日志表中记录本次变动值
				writeChangeLog(sTaskTypeNo,Sqlca,sChangeSerialNo);
			}	
			rsTemp.close();
			psTemp.close();
		}
	}
	
	/**
	 * 删除调度任务plan表中的数据
	 * @param sTaskTypeNo
	 * @param Sqlca
	 * @throws Exception
	 */
	public void deleteTaskPlan(String sTaskTypeNo,Transaction Sqlca) throws Exception
	{
		// Removes every pending (status '1') plan row for the task type whatever its IsInUse flag;
		// rows with other statuses stay.
		runUpdate(Sqlca,"delete from TimingTask_Plan where TaskTypeNo=? and status='1'",new String[]{sTaskTypeNo});
	}		
	
	/**
	 * 失效调度任务plan表
	 * @param sSerialNo
	 * @param sTaskTypeNo
	 * @param sUserID
	 * @param Sqlca
	 * @throws Exception
	 */
	public void deusePlanBySerialNo(String sSerialNo,String sTaskTypeNo,String sUserID,Transaction Sqlca) throws Exception
	{
		// Matches only on SerialNo, so sTaskTypeNo is used just for the log row below.
		runUpdate(Sqlca,"update TimingTask_Plan set isinuse='0' where SerialNo=?",new String[]{sSerialNo});
		
		//在日志表中记录本次插入值
		String sChangeSerialNo = DBFunction.getSerialNo("TaskChange_log","ChangeSerialNo","CH",Sqlca);
		// Writes a single already-completed log row (status '2') that records isinuse going from
		// '1' to '0', under a freshly drawn change serial number rather than one supplied by the
		// caller.
		runUpdate(Sqlca,"insert into TaskChange_log(ChangeSerialno,TaskTypeNo,ChangeType,ColName,OldValue,NewValue,USERID,STATUS,ChangeTime) Values(?,?,'Timingtask_plan','isinuse','1','0',?,'2',?)",
				new String[]{sChangeSerialNo,sTaskTypeNo,sUserID,StringFunction.getTodayNow()});
	}	
	
	/**
	 * 执行晚间批量调度-新增一条调度任务的计划纪录
	 * @param sTaskTypeNo
	 * @param Sqlca
	 * @throws Exception
	 */
	public void addNewTaskPlan(String sTaskTypeNo,Transaction Sqlca) throws Exception
	{		
		// Only an in-use schedule row is read; when none exists the method inserts nothing and
		// raises no error, and only the first matching row is used.
		PreparedStatement psTemp = bindStatement(Sqlca,"select ISBATCH,DependsBatch,TASKCLASS,nextruntime,maxretrytimes,params" +
				" from TimingTask_schedule where TaskTypeNo=? and IsInUse='1'",new String[]{sTaskTypeNo});
		ResultSet  rsTemp = psTemp.executeQuery();
      		if (rsTemp.next()){
			// The plan serial comes from DBFunction.getSerialNo with a date pattern and a
			// five-digit mask over today's date, then gets a TK prefix.
			String sSerialNo = DBFunction.getSerialNo("TimingTask_Plan","Serialno","yyyyMMdd","00000",new Date(),Sqlca);
			sSerialNo = "TK"+sSerialNo;
			String sIsbatch = rsTemp.getString("ISBATCH");
			String sPlanTime = rsTemp.getString("nextruntime");
			String sMaxRetryTimes = rsTemp.getString("maxretrytimes");
			String sTaskClass = rsTemp.getString("TASKCLASS");
			String sParams = rsTemp.getString("Params");
			String sDependsBatch = rsTemp.getString("DependsBatch");
			if (sDependsBatch==null)  sDependsBatch="";
		
			//插入一条待执行的计划数据
			String sSql = 	" insert into TimingTask_Plan ("+
				" SERIALNO, TASKTYPENO, PARAMS," +
				"TASKCLASS, ISBATCH,DependsBatch, STATUS, PLANTIME, RETRYTIMES, MAXRETRYTIMES," +
				"ISINUSE)" +
				" values (?, ?, ?,?, " +
				"?,?, '1', ?,  0, " +
				"?,'1')";
			// The new row starts pending (status '1') and in use, with zero retries and its plan
			// time taken from the schedule's nextruntime.
			runUpdate(Sqlca,sSql,new String[]{sSerialNo,sTaskTypeNo,sParams,sTaskClass,sIsbatch,sDependsBatch,sPlanTime,sMaxRetryTimes});
		}	
		rsTemp.close();
		psTemp.close();
	}	
			
	/**
	 * 记录该任务变动前的值
	 * @param TaskTypeNo
	 * @param Sqlca
	 */
	private void beforeModify(String TaskTypeNo,Transaction Sqlca,String sChangeSerialNo,String sUserID) throws Exception
	{
		// Exceptions inside are printed and not rethrown, so run still returns OK when logging
		// fails.
		try
		{
			//定义变量，获取调度表中的数据
			String  sTaskName = "",sTaskDesc = "",sTaskClass = "",sIsInUse = "",sIsBatch = "";
			String sNextRunTime = "",sCycleType = "",sInterVal = "",sMaxRetryTimes = "";
			String sDependsBatch = "",sParams = "";
			
			ResultSet rsTemp = null;
			// There is no IsInUse filter, so old values are logged for any schedule row of this
			// task type.
			String sSql = "select * from timingtask_schedule where TaskTypeNo=?";
			PreparedStatement psTemp = bindStatement(Sqlca,sSql,new String[]{TaskTypeNo});
			rsTemp = psTemp.executeQuery();
			if(rsTemp.next()){
				sTaskName = DataConvert.toString(rsTemp.getString("TaskName"));
				sTaskDesc = DataConvert.toString(rsTemp.getString("TaskDesc"));
				sTaskClass = DataConvert.toString(rsTemp.getString("TaskClass"));
				sIsInUse = DataConvert.toString(rsTemp.getString("IsInUse"));
				sIsBatch = DataConvert.toString(rsTemp.getString("IsBatch"));
				sNextRunTime = DataConvert.toString(rsTemp.getString("NextRunTime"));
				
				sCycleType = DataConvert.toString(rsTemp.getString("CycleType"));
				sInterVal = DataConvert.toString(rsTemp.getString("InterVal"));
				sMaxRetryTimes = DataConvert.toString(rsTemp.getString("MaxRetryTimes"));
				sDependsBatch = DataConvert.toString(rsTemp.getString("DependsBatch"));
				// Each of the eleven columns gets its own log row keyed by ChangeSerialNo and
				// ColName, holding the old value with status '0' and no new value; writeChangeLog
				// later finds these rows by exactly that pair, so the ColName strings here and
				// there must match.
				sParams = DataConvert.toString(rsTemp.getString("Params"));
				
				//向变动日志表插入各项修改前的值
				runUpdate(Sqlca,"insert into TaskChange_log(ChangeSerialno,TaskTypeNo,ChangeType,ColName,OldValue,USERID,STATUS) Values(?,?,'timingtask_schedule','TaskName',?,?,'0')",new String[]{sChangeSerialNo,TaskTypeNo,sTaskName,sUserID});
				runUpdate(Sqlca,"insert into TaskChange_log(ChangeSerialno,TaskTypeNo,ChangeType,ColName,OldValue,USERID,STATUS) Values(?,?,'timingtask_schedule','TaskDesc',?,?,'0')",new String[]{sChangeSerialNo,TaskTypeNo,sTaskDesc,sUserID});
				runUpdate(Sqlca,"insert into TaskChange_log(ChangeSerialno,TaskTypeNo,ChangeType,ColName,OldValue,USERID,STATUS) Values(?,?,'timingtask_schedule','TaskClass',?,?,'0')",new String[]{sChangeSerialNo,TaskTypeNo,sTaskClass,sUserID});
				runUpdate(Sqlca,"insert into TaskChange_log(ChangeSerialno,TaskTypeNo,ChangeType,ColName,OldValue,USERID,STATUS) Values(?,?,'timingtask_schedule','IsInUse',?,?,'0')",new String[]{sChangeSerialNo,TaskTypeNo,sIsInUse,sUserID});
				runUpdate(Sqlca,"insert into TaskChange_log(ChangeSerialno,TaskTypeNo,ChangeType,ColName,OldValue,USERID,STATUS) Values(?,?,'timingtask_schedule','IsBatch',?,?,'0')",new String[]{sChangeSerialNo,TaskTypeNo,sIsBatch,sUserID});
				runUpdate(Sqlca,"insert into TaskChange_log(ChangeSerialno,TaskTypeNo,ChangeType,ColName,OldValue,USERID,STATUS) Values(?,?,'timingtask_schedule','NextRunTime',?,?,'0')",new String[]{sChangeSerialNo,TaskTypeNo,sNextRunTime,sUserID});
				runUpdate(Sqlca,"insert into TaskChange_log(ChangeSerialno,TaskTypeNo,ChangeType,ColName,OldValue,USERID,STATUS) Values(?,?,'timingtask_schedule','CycleType',?,?,'0')",new String[]{sChangeSerialNo,TaskTypeNo,sCycleType,sUserID});
				runUpdate(Sqlca,"insert into TaskChange_log(ChangeSerialno,TaskTypeNo,ChangeType,ColName,OldValue,USERID,STATUS) Values(?,?,'timingtask_schedule','InterVal',?,?,'0')",new String[]{sChangeSerialNo,TaskTypeNo,sInterVal,sUserID});
				runUpdate(Sqlca,"insert into TaskChange_log(ChangeSerialno,TaskTypeNo,ChangeType,ColName,OldValue,USERID,STATUS) Values(?,?,'timingtask_schedule','MaxRetryTimes',?,?,'0')",new String[]{sChangeSerialNo,TaskTypeNo,sMaxRetryTimes,sUserID});
				runUpdate(Sqlca,"insert into TaskChange_log(ChangeSerialno,TaskTypeNo,ChangeType,ColName,OldValue,USERID,STATUS) Values(?,?,'timingtask_schedule','DependsBatch',?,?,'0')",new String[]{sChangeSerialNo,TaskTypeNo,sDependsBatch,sUserID});
				runUpdate(Sqlca,"insert into TaskChange_log(ChangeSerialno,TaskTypeNo,ChangeType,ColName,OldValue,USERID,STATUS) Values(?,?,'timingtask_schedule','Params',?,?,'0')",new String[]{sChangeSerialNo,TaskTypeNo,sParams,sUserID});				
			}
			rsTemp.close();	
			psTemp.close();
		}catch(Exception e)
		{
			e.printStackTrace();
		}		
	} 
	
  	/**
	 * 写变动表 taskchange_log
	 * @param TaskTypeNo 调度任务号
	 * @param Sqlca
	 */
	private void writeChangeLog(String TaskTypeNo,Transaction Sqlca,String sChangeSerialNo) throws Exception
	{
		// As in beforeModify, exceptions are printed and swallowed, so a failed update leaves the
		// log partly written and modifyTaskPlan does not see the error.
		try
		{
			//定义变量，获取调度表中的数据
			String  sTaskName = "",sTaskDesc = "",sTaskClass = "",sIsInUse = "",sIsBatch = "";
			String sNextRunTime = "",sCycleType = "",sInterVal = "",sMaxRetryTimes = "";
			String sDependsBatch = "",sParams = "";
			
			ResultSet rsTemp = null;
			//得到调度的各项属性
			String sSql = "select * from timingtask_schedule where TaskTypeNo=?";
			PreparedStatement psTemp = bindStatement(Sqlca,sSql,new String[]{TaskTypeNo});
			rsTemp = psTemp.executeQuery();
			// Re-reads the schedule, which by now holds the edited values.
			if(rsTemp.next()){
				sTaskName = DataConvert.toString(rsTemp.getString("TaskName"));
				sTaskDesc = DataConvert.toString(rsTemp.getString("TaskDesc"));
				sTaskClass = DataConvert.toString(rsTemp.getString("TaskClass"));
				sIsInUse = DataConvert.toString(rsTemp.getString("IsInUse"));
				sIsBatch = DataConvert.toString(rsTemp.getString("IsBatch"));
				sNextRunTime = DataConvert.toString(rsTemp.getString("NextRunTime"));
				
				sCycleType = DataConvert.toString(rsTemp.getString("CycleType"));
				sInterVal = DataConvert.toString(rsTemp.getString("InterVal"));
				sMaxRetryTimes = DataConvert.toString(rsTemp.getString("MaxRetryTimes"));
				sDependsBatch = DataConvert.toString(rsTemp.getString("DependsBatch"));
				sParams = DataConvert.toString(rsTemp.getString("Params"));
				
				// One timestamp is shared by all eleven updates so that the rows of one change
				// agree.
				String sTodayNow = StringFunction.getTodayNow();
				
				//记录该变动项的新值
				
				runUpdate(Sqlca,"update TaskChange_log set NewValue=?,Status='2',ChangeTime=? Where ChangeSerialNo=? and ColName='TaskName'",new String[]{sTaskName,sTodayNow,sChangeSerialNo});
				// Each update touches only rows that beforeModify created with the same
				// ChangeSerialNo and ColName; without them nothing is updated.
				runUpdate(Sqlca,"update TaskChange_log set NewValue=?,Status='2',ChangeTime=? Where ChangeSerialNo=? and ColName='TaskDesc'",new String[]{sTaskDesc,sTodayNow,sChangeSerialNo});
				runUpdate(Sqlca,"update TaskChange_log set NewValue=?,Status='2',ChangeTime=? Where ChangeSerialNo=? and ColName='TaskClass'",new String[]{sTaskClass,sTodayNow,sChangeSerialNo});
				runUpdate(Sqlca,"update TaskChange_log set NewValue=?,Status='2',ChangeTime=? Where ChangeSerialNo=? and ColName='IsInUse'",new String[]{sIsInUse,sTodayNow,sChangeSerialNo});
				runUpdate(Sqlca,"update TaskChange_log set NewValue=?,Status='2',ChangeTime=? Where ChangeSerialNo=? and ColName='IsBatch'",new String[]{sIsBatch,sTodayNow,sChangeSerialNo});
				runUpdate(Sqlca,"update TaskChange_log set NewValue=?,Status='2',ChangeTime=? Where ChangeSerialNo=? and ColName='NextRunTime'",new String[]{sNextRunTime,sTodayNow,sChangeSerialNo});
				runUpdate(Sqlca,"update TaskChange_log set NewValue=?,Status='2',ChangeTime=? Where ChangeSerialNo=? and ColName='CycleType'",new String[]{sCycleType,sTodayNow,sChangeSerialNo});
				runUpdate(Sqlca,"update TaskChange_log set NewValue=?,Status='2',ChangeTime=? Where ChangeSerialNo=? and ColName='InterVal'",new String[]{sInterVal,sTodayNow,sChangeSerialNo});
				runUpdate(Sqlca,"update TaskChange_log set NewValue=?,Status='2',ChangeTime=? Where ChangeSerialNo=? and ColName='MaxRetryTimes'",new String[]{sMaxRetryTimes,sTodayNow,sChangeSerialNo});
				runUpdate(Sqlca,"update TaskChange_log set NewValue=?,Status='2',ChangeTime=? Where ChangeSerialNo=? and ColName='DependsBatch'",new String[]{sDependsBatch,sTodayNow,sChangeSerialNo});
				// After this last new value, the delete below drops every row whose value did not
				// change, counting null to null as unchanged; for example TaskName 'A' to 'A' is
				// removed while Params 'x=1' to 'x=2' stays, so only edited columns remain, and
				// their ChangeTime is then set once more.
				runUpdate(Sqlca,"update TaskChange_log set NewValue=?,Status='2',ChangeTime=? Where ChangeSerialNo=? and ColName='Params'",new String[]{sParams,sTodayNow,sChangeSerialNo});
				
				// 删除NewValue=OldValue或（NewValue is null and OldValue is null）的数据，如果无变化则取消此变化记录
				runUpdate(Sqlca,"Delete from TaskChange_log where ChangeSerialNo=? and (NewValue=OldValue or(OldValue is null and NewValue is null))",new String[]{sChangeSerialNo});
				//写入变更时间
				runUpdate(Sqlca,"Update TaskChange_log set ChangeTime=? where  ChangeSerialNo=?",new String[]{StringFunction.getTodayNow(),sChangeSerialNo});
			}	
			rsTemp.close();	
			psTemp.close();
		}catch(Exception e)
		{
			e.printStackTrace();
		}		
	} 
 }
