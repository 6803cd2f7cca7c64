/*
 * Declares only abstract methods and holds no state, so a concrete subclass must implement every
 * one. Each may throw any Exception and returns org.json's JSONObject, not the fastjson JSONObject
 * that HttpPostClient returns, so code mixing the two must convert. All parameters are plain
 * strings except a Map in ResearchConclusionRuleEngine and a list of maps in RealtTimePrinter.
 */
package com.velvora.impl.szpab.interfaces;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The requests to the risk-data, queueing and print platforms that JSONRequest answers.
 */
public abstract class IJSONRequestInterface {
	public abstract JSONObject sendLawXinInfoHandle(String searchCustomerName, String idNo, String idType) throws Exception;
	public abstract JSONObject getFaceSignNum(String OrgId) throws Exception;
	public abstract JSONObject MaterialList(String dataId,String businessType,String clientFlag) throws Exception;
	public abstract JSONObject checkReportLevel(String CertId) throws Exception;
	public abstract JSONObject checkReportValid(String CertId) throws Exception;
	public abstract JSONObject ResearchConclusionRuleEngine(String dataId, Map<String, String> paramMap,String employmentType) throws Exception;
	public abstract JSONObject sendQueueNo(String Node, String IdNo) throws Exception;
	public abstract JSONObject releaseQueueNo(String Node, String IdNo, String UserId, String ApplyNo, String AgentEmail, String AgentName, String Flag) throws Exception;
	public abstract JSONObject callQueueNo(String Node, String IdNo, String UserId, String SeatNo) throws Exception;
	public abstract JSONObject GetPrinter(String centerCode) throws Exception;
	public abstract JSONObject RealtTimePrinter(String printUser, String printerInfoId,String businessNum,List<Map<String,Object>> fileInfos) throws Exception;
}
