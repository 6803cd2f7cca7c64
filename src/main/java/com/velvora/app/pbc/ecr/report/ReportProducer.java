/*
 * Task producer that chooses the source query from isFlag and opens the reader on it. Each row
 * yields one report task with ReportCode, ReportType and BankID.
 */
package com.velvora.app.pbc.ecr.report;

import com.velvora.app.pbc.ecr.report.tools.Constant;
import com.velvora.are.A3Exception;
import com.velvora.are.ARE;
import com.velvora.task.producer.stream.TabularReaderProducer;

/**
 * 外部生产器类
 * 
 * 
 */
public class ReportProducer extends TabularReaderProducer {
	//法人模式标志位
	private String isFlag = "";  //1：为单法人机构；2：为多法人机构
	//单法人查询
	private String sql1 = "select ReportCode,ReportType,'"+ARE.getProperty("ecr_FinanceCode")+"' as BankID from ECR_REPORT_CODE where IsInUse='1'";
	//多法人查询
	private String sql2 = "select ec.ReportCode,ec.ReportType,oi.BankID from ECR_Report_Code ec,Org_Info oi where oi.OrgClass='020' and oi.BankId is not null and ec.IsInUse='1'";
	
	/**
	 * 打开数据提供者
	 */
	public void open() throws A3Exception{
		// Publishes the task type and legal-entity mode as global properties before the reader
		// opens.
		ARE.setProperty("TaskType", Constant.REPORT);
		ARE.setProperty("Is_Flag", isFlag);
		// Mode 1 pairs every in-use report code with the single configured finance code. Mode 2
		// pairs every in-use code with each organization of class 020 that has a bank id.
		if("1".equals(isFlag)){
			//设置提供者执行的SQL语句
			setDatasource("datasource:db:"+ARE.getProperty("ecr_dataSource")+":"+sql1);
		}else if("2".equals(isFlag)){
			//设置提供者执行的SQL语句
			setDatasource("datasource:db:"+ARE.getProperty("ecr_dataSource")+":"+sql2);
		}else{
			// Any other value is only logged; super.open then runs without a datasource set here.
			ARE.getLog().info("法人标记未正确配置，请配置isFlag多法人标识！");
		}
		super.open();
	}

	//getter,setter
	public String getIsFlag() {
		return isFlag;
	}

	public void setIsFlag(String isFlag) {
		this.isFlag = isFlag;
	}
	
}
