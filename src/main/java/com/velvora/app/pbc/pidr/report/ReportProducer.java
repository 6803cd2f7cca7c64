/*
 * Feeds the batch one row per report to generate, choosing the query by isFlag. With "1" it pairs
 * each enabled report code with the single configured pidr_FinanceCode; with "2" it pairs every
 * enabled code with every org of class 020 that has a BankId. ReportProcessUnit reads the
 * ReportCode, ReportType and BankID columns.
 */
package com.velvora.app.pbc.pidr.report;

import com.velvora.are.A3Exception;
import com.velvora.are.ARE;
import com.velvora.task.producer.stream.TabularReaderProducer;

/**
 * 是个批量调度的入口，每个执行单元对应一个报文号生成的动作。
 * 读取报文配置表中启用的报文。
 * 
 * 用途：为批量执行提供报文号。
 * */
public class ReportProducer extends TabularReaderProducer{
	//多法人标识
	private String isFlag = ""; 
	/**
	 * Built when the producer is created, so pidr_FinanceCode is read at that point.
	 */
	private String sql1 = "select ReportCode,ReportType,'"+ARE.getProperty("pidr_FinanceCode")+"' as BankID from PIDR_REPORT_CODE where IsInUse='1'";
	private String sql2 = "select PRC.ReportCode,PRC.ReportType,OI.BankID from PIDR_REPORT_CODE PRC,ORG_INFO OI where OI.OrgClass='020' and OI.BankId is not null and PRC.IsInUse='1'";
	public void open() throws A3Exception {
		ARE.setProperty("TaskType", "report");
		ARE.setProperty("Is_Flag",isFlag);
		
		String head = "datasource:db:"+ARE.getProperty("pidr_dataSource")+":";
		if("1".equals(isFlag))
		{
			this.setDatasource(head+sql1);
		}else if("2".equals(isFlag))
		{
			this.setDatasource(head+sql2);
		}else{
			ARE.getLog().info("法人标记未正确配置，请配置isFlag多法人标识！");
		}
		// Any other isFlag leaves the datasource unset and is only logged before super.open runs.
		super.open();
	}

	public String getIsFlag() {
		return isFlag;
	}

	public void setIsFlag(String isFlag) {
		this.isFlag = isFlag;
	}
}
