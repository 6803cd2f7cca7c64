/*
 * REST endpoints under /FinaReport that read JSON message bodies and answer with ServiceMessage
 * objects. The two lookups read ObjectNo/ReportDate or ReportNo, run the matching component query
 * with a null transaction argument and return the result under ReportList or DataList in an OK
 * message. The formula-explanation endpoint accepts only POST, takes a transaction from the
 * request and has ReportModelComp rewrite the FormulaExp columns for the given ModelNo, replying
 * with an empty OK message.
 */
package com.velvora.app.awe.report.web.controller;

import com.velvora.app.awe.report.comp.ReportDataComp;
import com.velvora.app.awe.report.comp.ReportModelComp;
import com.velvora.app.awe.report.comp.ReportRecordComp;
import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.json.Json;
import com.velvora.awe.annotation.MappingInterface;
import com.velvora.awe.web.controller.ControllerBase;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/FinaReport")
public class FinaReportRestController extends ControllerBase {

	/**
	 * 获取指定报表期次之外的所有资产负债表记录
	 */
	@RequestMapping("/BalaceSheets/findByObjectNo.serv")
	@MappingInterface("获取指定报表期次之外的所有资产负债表记录")
	public ServiceMessage<?> findReportByObjectNo(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) throws Exception{
		Json param = this.messageBody(sm);
		
		String objectNo = param.getString("ObjectNo");
		String reportDate = param.getString("ReportDate");
		ReportRecordComp comp = new ReportRecordComp();
		
		ServiceMessage<?> smOut = ServiceMessage.getOKMessage();
		// The QueryResult goes into the body as it is under ReportList. Any query exception
		// propagates out of the method instead of producing a non-OK reply.
		smOut.getBody().putElement("ReportList", comp.findSelectableReport(null, objectNo, reportDate));
		
		return smOut;
	}
	
	/**
	 * 获取指定编号的报表数据
	 */
	@RequestMapping("/Data/findByReportNo.serv")
	@MappingInterface("获取指定编号的报表数据")
	public ServiceMessage<?> findeDataByReportNo(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) throws Exception{
		Json param = this.messageBody(sm);
		
		String reportNo = param.getString("ReportNo");
		ReportDataComp comp = new ReportDataComp();
		
		ServiceMessage<?> smOut = ServiceMessage.getOKMessage();
		smOut.getBody().putElement("DataList", comp.findAll(null, reportNo));
		
		return smOut;
	}
	
	/**
	 * 公式中文解释生成
	 */
	@RequestMapping(value="/FormulaExp/genExplain.serv",method=RequestMethod.POST)
	public ServiceMessage<?> genFinStmtExplain(HttpServletRequest request,@RequestBody ServiceMessage<?> sm) throws Exception{
		Json param = this.messageBody(sm);
		
		String modelNo = param.getString("ModelNo");
		JBOTransaction tx = this.transaction(request);
		ReportModelComp comp = new ReportModelComp();
		// If genExplain throws, the exception leaves the method and no OK message is built.
		comp.genExplain(tx, modelNo);
		
		return ServiceMessage.getOKMessage();
	}
}
