/*
 * One endpoint returns a success code and the list from JobsService.selectJobs, without reading
 * the request.
 */
package com.seldetia.dspc.web.controller;

import com.seldetia.dspc.service.JobsService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class JobsController {

	
	@RequestMapping(value = "/jobs", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> areaCodeInfo(HttpServletRequest request) {
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("RetCode", "SUC000");
		map.put("RetMsg", "成功");	
		
		JobsService js = new JobsService();
		List<?> jobsCodeArray = js.selectJobs();
		// The key is all upper case, unlike the other list keys, so clients must ask for
		// JOBSCODEARRAY exactly.
		map.put("JOBSCODEARRAY", jobsCodeArray);
		System.out.println("jobs:"+jobsCodeArray);
		return map;
	}
	
}
