/*
 * Two POST endpoints each parse the JSON body, take its "data" array and pass it whole to a batch
 * import service. One handles sales report records and the other loan listing records.
 */
package com.seldetia.dspc.web.controller;

import com.seldetia.dspc.service.LoanListingServices;
import com.seldetia.dspc.service.SaleReportListServices;
import com.seldetia.dspc.util.JsonUtils;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**  
 * @ClassName: PlatformSalesReportController
 * 
 */
@Controller
public class PlatformSalesReportController {
	
	// 导入销售报表数据
	@ResponseBody
    @RequestMapping(value = "/salesReportQuery", method = RequestMethod.POST)
    public String salesReportQuery(HttpServletRequest request) throws Exception {
		JSONObject joIn = new JSONObject(JsonUtils.readJSONString(request));//取到入参的json对象
		
		JSONArray jaData=joIn.getJSONArray("data");
		SaleReportListServices service = new SaleReportListServices();
		// 批量导入数据
		service.executeBatch(jaData);
		// The response body is always empty. Any parse or import exception propagates out of the
		// method instead of being turned into a return code.
		return "";
	}
	
	//导入放款清单
	@ResponseBody
    @RequestMapping(value = "/LoanListingQuery", method = RequestMethod.POST)
    public String loanListingQuery(HttpServletRequest request) throws Exception {
		JSONObject joIn = new JSONObject(JsonUtils.readJSONString(request));//取到入参的json对象
		
		JSONArray jaData=joIn.getJSONArray("data");
		LoanListingServices service = new LoanListingServices();
		// 批量导入数据
		service.executeBatch(jaData);
		// Same contract as salesReportQuery: an empty body on success, and exceptions propagate.
		return "";
	}
}
