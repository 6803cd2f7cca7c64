/*
 * Two lookup endpoints ignore the request body and return a success code together with a list
 * fetched from InsuranceInfoService. Neither endpoint catches errors, so an exception from the
 * service leaves the method instead of producing a failure code.
 */
package com.seldetia.dspc.web.controller;

import com.seldetia.dspc.service.InsuranceInfoService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class InsuranceInfoController {
	
	@RequestMapping(value = "/insuranceCodeInfo", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> insuranceCodeInfo(HttpServletRequest request) {
		Map<String, Object> map = new HashMap<String, Object>();
		
		// The success code is set before the query runs and is never changed afterwards.
		map.put("RetCode", "SUC000");
		map.put("RetMsg", "成功");	
		
		InsuranceInfoService ii = new InsuranceInfoService();
		List<?> industryCodeArray = ii.selectInsuranceInfo();
		// Clients read the insurance list under the key IndustryCodeArray.
		map.put("IndustryCodeArray", industryCodeArray);
		
		System.out.println("InsuranceInfoController.insuranceCodeInfo() ："+map.toString());
		return map;
	}
	
	
	@RequestMapping(value = "/loanStatusInfo", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> loanStatusInfo(HttpServletRequest request) {
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("RetCode", "SUC000");
		map.put("RetMsg", "成功");	
		
		InsuranceInfoService ii = new InsuranceInfoService();
		List<?> loanStatusArray = ii.loanStatusQuery();
		// Clients read the loan status list under the key LoanStatusArray.
		map.put("LoanStatusArray", loanStatusArray);
		
		System.out.println("InsuranceInfoController.loanStatusInfo() ："+map.toString());
		return map;
	}
	
}
