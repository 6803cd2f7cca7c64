/*
 * Handles POST /CustomerTaskManage by parsing the request body as JSON and passing it to a new
 * FaceRecognitionPadService, whose insertFaceRecognitionInfo result map becomes the response body.
 */
package com.seldetia.dspc.web.controller;

import com.seldetia.dspc.service.FaceRecognitionPadService;
import com.seldetia.dspc.util.JsonUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class FaceRecognitionPad {

	@RequestMapping(value = "/CustomerTaskManage", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, String> creditAuthEnd(HttpServletRequest request) {
		JSONObject jsonObject = null;
		// Parsing happens outside the try, so a malformed body makes the JSONObject constructor
		// throw out of the handler.
		jsonObject = new JSONObject(JsonUtils.readJSONString(request));
		Map<String, String> res = null;
		FaceRecognitionPadService service = new FaceRecognitionPadService();
		try {
			res = service.insertFaceRecognitionInfo(jsonObject);
			System.out.println("CustomerTaskManage执行业务后，返回参数：" + res);
		} catch (Exception e) {
			// If the service call throws, res keeps its null initial value and the response body
			// is null.
			e.printStackTrace();
		}
		return res;
	}

}
