/*
 * Accepts an uploaded workbook under /case/excel and returns its rows as JSON, and also maps the
 * demo page for it. parseServ first rejects a missing or empty file and any file name not ending
 * in xlsx. It then feeds the stream to an anonymous ExcelParser whose doRowData callback appends
 * one JSON object per row to a shared array. That array becomes the body of the OK message.
 */
package com.velvora.app.awe.framecase.web.controller;

import com.velvora.app.awe.framecase.ExcelParser;
import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.lang.json.Json;

import java.io.InputStream;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

/**
 * Excel导入控制器
 */
@Controller
@RequestMapping("/case/excel")
public class ExcelImportController {

	/**
	 * excel解析服务示例
	 * 
	 * @param request
	 * @param file
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/uploadAndparse.serv")
	@ResponseBody
	public ServiceMessage parseServ(HttpServletRequest request,
			@RequestParam(value = "file", required = false) MultipartFile file)
			throws Exception {

		if (file == null || file.isEmpty()) {// 如果没有文件
			return ServiceMessage.getFailedMessage("缺少文件");
		}

		// The check uses the client-supplied name after trimming and lower-casing with the default
		// locale, so "Report.XLSX " passes.
		if (!file.getOriginalFilename().trim()
				.toLowerCase(Locale.getDefault()).endsWith("xlsx")) {
			return ServiceMessage.getFailedMessage("只支持xlsx文件格式");
		}

		// try-with-resources closes the upload stream whether parse returns or throws. There is no
		// catch, so parse failures propagate out of the method.
		try (InputStream is = file.getInputStream()) {

			Json parseResult = Json.createArray();
			ExcelParser parser = new ExcelParser() {
				@Override
				protected void doRowData(Object[] rowData, Object curSheet,
						int curRowNo, int curRowCount) throws Exception {

					Json rowJson = Json.createObject();
					for (int i = 0; i < rowData.length; i++) {
						// Each cell is keyed by its column index as a string, so a three-cell row
						// becomes {"0":…, "1":…, "2":…}.
						rowJson.putElement(i + "", rowData[i]);
					}
					// Rows are appended in the order the parser delivers them, so the array order
					// follows the callback order.
					parseResult.putElement(rowJson);

				}
			};
			parser.parse(is, parseResult, false);

			// 封装结果
			ServiceMessage result = ServiceMessage.getOKMessage("");
			result.setBody(parseResult);
			return result;

		}
	}

	@RequestMapping("/exceldemo.view")
	@ResponseBody
	public ModelAndView parseView(HttpServletRequest request) throws Exception {
		ModelAndView mv = new ModelAndView("/FrameCase/excel/exceldemo");// 访问页面
		return mv;
	}
}
