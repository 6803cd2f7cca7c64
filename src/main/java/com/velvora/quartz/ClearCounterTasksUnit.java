/*
 * Quartz job that takes back open phase '0010' tasks of PACreditApply flows PA0010, PA0020 and
 * PA0030 that sit with a user other than OPS, for applications in status '1500'. It first clears
 * current_opr on those applications and then clears the user and org fields on the tasks
 * themselves. The apply update runs first because it finds its rows through the task userid that
 * the second statement overwrites. Both statements run on one connection and are committed in
 * finally.
 */
package com.velvora.quartz;

import com.velvora.are.sql.Transaction;

import java.sql.SQLException;
import java.util.Date;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/*
 * 功能：规则引擎定时任务部分.
 *      此代码实现的是柜员任务的清空功能
 */

public class ClearCounterTasksUnit extends RuleJob  implements Job {

	@Override		
	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		logger.info("ClearCounterTasksUnit:execute()=== 柜员任务清空单元 START TIME"+df.format(new Date()));
		Transaction Sqlca = null;
		String sUpdateFlow = "";
        String sUpdateApply = "";
		
        try {
        	Sqlca = getSqlca();

			// Stamps updated_date with the database clock. The tabs and padding inside the
			// literals are only whitespace to SQL.
			sUpdateApply = "update business_apply ba                      "+
			                   	 "\t\t\t   set ba.current_opr = ''  ,                "+ 
				                  "\t\t\t       ba.updated_date = sysdate"+
									"\t\t\t\t\t\t where ba.status = '1500'                    "+
				                    "\t\t\t   and exists (select 1                       "+
				                   "\t\t\t          from flow_task ft                   "+
				                   "\t\t\t         where ft.objectno = ba.serialno      "+
				                   "\t\t\t           and ft.objecttype = 'PACreditApply'"+
				                   "\t\t\t           and ft.phaseno = '0010'            "+
				                   "\t\t\t           and ft.flowno in('PA0010','PA0020','PA0030')"+
				                   "           and ft.endtime is null"+
								   "\t\t\t\t\t\t\t\t\tand (ft.userid <> 'OPS' and ft.userid is not null))";
			Sqlca.executeSQL(sUpdateApply);
			
			// Its filters mirror the first statement, with the status '1500' check moved into the
			// exists clause, so both statements touch the same set of tasks and applications.
			sUpdateFlow = "update flow_task ft                      "+
					 "\t\t      set ft.userid = '', ft.username = '',  "+
					"\t\t          ft.orgid = '', ft.orgname=''"+
					"                  where ft.objecttype = 'PACreditApply'  "+
					"\t \t\t      and ft.phaseno = '0010'               "+
					"\t\t      and ft.flowno in('PA0010','PA0020','PA0030')"+
					"        and ft.endtime is null"+
					"               \t \t\t   \t  "+  
					"and (ft.userid <> 'OPS' and ft.userid is not null)"+  
					"   and exists (select 1                  "+
					"\t\t             from business_apply ba         "+   
					"\t\t            where ba.serialno = ft.objectno "+
					"\t\t              and ba.status = '1500')\t\t\t\t   ";
			Sqlca.executeSQL(sUpdateFlow);
		
        }catch (Exception e) {
        	try {
        		if(Sqlca!=null){
        			Sqlca.rollback();	        			
        		}
			}catch (SQLException e1) {
				logger.error("ClearCounterTasksUnit:execute(rollback)=== 柜员任务清空单元 error TIME"+df.format(new Date()), e1);
			}
			logger.error("ClearCounterTasksUnit:execute()=== 柜员任务清空单元 error TIME"+df.format(new Date()), e);
			throw new JobExecutionException(e);			
        }finally{
        	// Reached on both paths, so commit also follows a rollback; failures here are logged
        	// and not rethrown.
        	try{
				if(Sqlca!=null){
					Sqlca.commit();	
					Sqlca.disConnect();
					Sqlca=null;
				}
			}catch (Exception e) {
				logger.error("ClearCounterTasksUnit:execute()=== 柜员任务清空单元 error TIME"+df.format(new Date()), e);
				e.printStackTrace();
			}
        }
		logger.info("ClearCounterTasksUnit:execute()=== 柜员任务清空单元 END TIME"+df.format(new Date()));
	}	
}
