/*
 * Task unit that reads a report code, report type and bank id from the task's record argument. It
 * then creates a ReportProcessHandler, initializes it with a directory under the export folder,
 * and runs it on the calling thread.
 */
package com.velvora.app.pbc.ecr.report;

import com.velvora.are.ARE;
import com.velvora.task.dpx.recordset.Record;
import com.velvora.task.ExecuteUnit;

/**
 * 报文生成任务单元实现类
 * 
 *
 */

public class ReportProcessUnit extends ExecuteUnit {
	
	private Record Record = null;				//任务池参数
	private String code = "";				
	private String dir = "";
	private String financeCode = "";

	private ReportProcessHandler handler = null;		//报文生成处理类
	
	/**
	 * Built once when the class loads, from ECR_HOME and fileDate, so later property changes do
	 * not affect it.
	 */
	private static String dirMsg = ARE.getProperty("ECR_HOME")+"/export/"+ARE.getProperty("fileDate")+"/";
	
	/**
	 * 报文生成任务单元实现类实现方法
	 * 
	 * 若报文生成成功，返回1；若获取参数或初始化失败，返回2；
	 */
	public final int execute() {
		Record = (Record) getTask().getArgument("record");
		
		//若获取任务池参数失败，返回失败码
		if(Record == null){
			ARE.getLog().error("获取任务池参数失败！");
			return 2;
		}else{
			code = Record.getField("ReportCode").getString();
			dir = Record.getField("ReportType").getString();
			financeCode = Record.getField("BankID").getString();
			
			//初始化报文生成处理类
			handler = new ReportProcessHandler();
			// The handler's own success or failure status is not checked, so any run after a
			// successful init returns 1.
			if(handler.init(code,dirMsg+dir,financeCode)){
				handler.run();
				ARE.getLog().info(code + "报文生成任务完成！");
				return 1;
			}else{
				ARE.getLog().error(code + "报文生成任务出错！");
				return 2;
			}
		}
	}
}
