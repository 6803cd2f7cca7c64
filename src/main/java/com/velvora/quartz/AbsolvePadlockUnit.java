/*
 * Quartz job that reactivates scheduled suspensions whose open time has passed, using three
 * updates on one connection from getSqlca. It first sets Status '3800' on Business_Apply rows that
 * own an unfinished phase '0080' Flow_Task, then sets UntreadFlag '1' on the matching Flow_Task
 * rows, and last marks the Putup_Record rows EffStatus '2'. This order is required: the first two
 * statements find their rows through EffStatus '1', and the first also through UntreadFlag '0', so
 * running a later step earlier would hide those rows from it.
 */
package com.velvora.quartz;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;

import java.sql.SQLException;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/*
 * 功能：任务解挂处理，预约申请的任务在预约日期的时候系统自动激活任务。
 */
public class AbsolvePadlockUnit extends RuleJob implements Job {


	@Override		
	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		logger.info("AbsolvePadlockUnit:execute()=== 任务解挂处理单元 START TIME"+StringFunction.getTodayNow());
		Transaction Sqlca = null;
		String sNowTime = "";
		
        try {
        	Sqlca = getSqlca();

        	// Taken once so that all three statements use the same cutoff. The open time is built
        	// as text from OpenDate plus hour and minute and compared as a string with this value.
        	// A null hour and minute become 00, so a record with only an OpenDate opens at
        	// 00:00:00 of that day.
        	sNowTime = StringFunction.getTodayNow();
            Sqlca.executeSQL("Update Business_Apply Set Status = '3800',Updated_Date = to_date('"+sNowTime+"','yyyy/mm/dd hh24:mi:ss') "+
            		" Where SerialNo In(Select Distinct(ObjectNo) From Flow_Task FT Where FT.UntreadFlag = '0' And FT.PhaseNo = '0080' And FT.EndTime is null "+
            		" And Exists(Select 1 From Putup_Record PR Where PR.RelativeSerialNo = FT.SerialNo And PR.EffStatus = '1' "+
            		" And PR.OpenDate || ' ' || nvl(PR.OpenTime, '00') || ':' || nvl(PR.OpenmInute, '00') || ':00' < '"+sNowTime +"'))");	
            
			Sqlca.executeSQL("update flow_task ft "+
			  "  set ft.untreadflag = '1'"+
			 " where ft.untreadflag = '0' "+
			 "  and exists (select 1 "+
			         "         from putup_record pr "+
			        "        where pr.relativeserialno = ft.serialno "+
			          "          and pr.effstatus = '1' "+
			          "          and pr.opendate || ' ' || nvl(pr.opentime, '00') || ':' || "+
			              "              nvl(pr.openminute, '00') || ':00' < '"+sNowTime +"')");			
            
			Sqlca.executeSQL(" update putup_record pr set pr.effstatus = '2',UPDATEDATE='"+StringFunction.getTodayNow()+"',UPDATEUSERID='System' where pr.effstatus = '1' "+
					"\t\t\tand pr.opendate || ' ' || nvl(pr.opentime, '00') || ':' ||\tnvl(pr.openminute, '00') || ':00' < '"+sNowTime +"'");
			
        }catch (Exception e) {
        	try {
        		if(Sqlca!=null){
        			Sqlca.rollback();	        			
        		}
			}catch (SQLException e1) {
				logger.error("AbsolvePadlockUnit:execute(rollback)=== 任务解挂处理单元 ERROR TIME"+StringFunction.getTodayNow(), e1);
			}
			logger.error("AbsolvePadlockUnit:execute()=== 任务解挂处理单元 ERROR TIME"+StringFunction.getTodayNow(), e);
			throw new JobExecutionException(e);			
        }finally{
        	// Reached on both paths, so commit is also called after a rollback; errors here are
        	// only logged.
        	try{
				if(Sqlca!=null){
					Sqlca.commit();	
					Sqlca.disConnect();
					Sqlca=null;
				}
			}catch (Exception e) {
				logger.error("AbsolvePadlockUnit:execute()=== 任务解挂处理单元 ERROR TIME"+StringFunction.getTodayNow(), e);
			}
        }
		logger.info("AbsolvePadlockUnit:execute()=== 任务解挂处理单元 END TIME"+StringFunction.getTodayNow());
		
	}
}
