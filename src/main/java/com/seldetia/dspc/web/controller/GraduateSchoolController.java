/*
 * Serves POST /graduateSchool by returning the result of
 * GraduateSchoolService.selectGraduateSchool under the key "ARRAY", with a fixed success code and
 * message.
 */
package com.seldetia.dspc.web.controller;

import com.seldetia.dspc.service.GraduateSchoolService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class GraduateSchoolController {
	@RequestMapping(value = "/graduateSchool", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> graduateSchool(HttpServletRequest request) {
		GraduateSchoolService schoolService = new GraduateSchoolService();
		Map<String, Object> ret = new HashMap<String, Object>();
		// RetCode is always SUC000 here; the request body is never read, and an exception from the
		// service leaves the handler without an error code.
		ret.put("RetCode", "SUC000"); // 处理代码
		ret.put("RetMsg", "成功"); // 处理结果
		ret.put("ARRAY", schoolService.selectGraduateSchool());
		return ret;
	}
}
