/*
 * Batch execute unit that reads one row from the task's "record" argument and builds the target
 * directory from REPORT_HOME, fileDate and the row's ReportType. It then runs a
 * ReportProcessHandler for the row's ReportCode and BankID on the current thread.
 */
package com.velvora.app.pbc.pidr.report;

import com.velvora.are.ARE;
import com.velvora.task.ExecuteUnit;
import com.velvora.task.dpx.recordset.Record;

/**
 * 读取任务池中的报文等参数，初始化一个报文生成器来执行具体的取数和生成操作。
 * 报文生成器有报文的生成细节。
 * 
 * 用途：本类是执行报文生成的工作类。
 * 
 * */
public class ReportProcessUnit extends ExecuteUnit {

	//参数
	private Record Record = null;
	private String code = "";
	private String dir = "";     

	private String financeCode = "";
	
	private ReportProcessHandler handler = null;
	
	/**
	 * Computed once when the class loads, so later changes to REPORT_HOME or fileDate are not
	 * seen.
	 */
	private static String dirMsg = ARE.getProperty("REPORT_HOME")+ARE.getProperty("fileDate")+"/";
	
	public final int execute() {
		Record = (Record) this.getTask().getArgument("record");
		if (Record == null) {
			ARE.getLog().error("获取任务池参数失败！");
			return 2;
		}
		
		code = Record.getField("ReportCode").getString();
		dir =Record.getField("ReportType").getString();
		financeCode = Record.getField("BankID").getString();	
		
		handler = new ReportProcessHandler();
		if(handler.init(code,dirMsg+dir,financeCode))
		{
			handler.run();
			ARE.getLog().info(code+"报文生成任务完成！");
			// 1 is returned once run finishes, even if run recorded status 200.
			return 1;
		}else{
			ARE.getLog().error(code+"报文生成任务出错！");
			return 2;
		}
	}
}
