/*
 * Serves POST /getCustomerInfo by reading up to four filters (customerId, customerName, certId,
 * certType) from the JSON body and querying ind_info with one AND clause per non-empty filter.
 * Each matching row becomes a customer map split into baseInfo and comprehensiveInfo, and the list
 * goes under "data" with code "00". A request with all four filters empty is rejected with code
 * "01" before a connection is opened, and any connection that was opened is closed in finally.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.seldetia.dspc.util.JsonUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class GetCustomerInfoController {

	/**
	 * 客户信息查询接口
	 */
	@RequestMapping(value = "/getCustomerInfo", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> getCustomerInfoController(HttpServletRequest request, HttpServletResponse response) {
		Transaction sqlca = null;
		ASResultSet rs = null;
		JSONObject jsonObject = null;
		jsonObject = new JSONObject(JsonUtils.readJSONString(request));
		Map<String, Object> res = new HashMap<String, Object>();
		String customerId = "";
		String customerName = "";
		String certId = "";
		String certType = "";
		// Keys other than the four filters are skipped; a value whose string form is the text
		// "null" is kept as empty, so it counts as not supplied.
		Iterator<String> keyIt = jsonObject.keys();
		while (keyIt.hasNext()) {
			String key = keyIt.next().toString().trim();
			if (jsonObject.get(key) == null) {
				continue;
			}
			if ("customerId".equals(key)) {
				String cardNoTmp = DataConvert.toString(JSONVAL.getString("customerId", jsonObject));
				customerId = "null".equals(cardNoTmp) ? "" : cardNoTmp;
			} else if ("customerName".equals(key)) {
				String cardNoTmp = DataConvert.toString(JSONVAL.getString("customerName", jsonObject));
				customerName = "null".equals(cardNoTmp) ? "" : cardNoTmp;
			} else if ("certId".equals(key)) {
				String cardNoTmp = DataConvert.toString(JSONVAL.getString("certId", jsonObject));
				certId = "null".equals(cardNoTmp) ? "" : cardNoTmp;
			} else if ("certType".equals(key)) {
				String cardNoTmp = DataConvert.toString(JSONVAL.getString("certType", jsonObject));
				certType = "null".equals(cardNoTmp) ? "" : cardNoTmp;
			}
		}
		// At least one filter must be non-empty, which keeps the query from running with no
		// condition beyond 1 = 1.
		if ("".equals(customerId) && "".equals(customerName) && "".equals(certId) && "".equals(certType)) {
			System.out.println("GetCustomerInfo接口传入的参数有误！");
			res.put("code", "01");
			res.put("message", "失败,GetCustomerInfo接口传入的参数有误！");
			return res;
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			sqlca = StringTools.getSqlca();
			StringBuilder sql = new StringBuilder(" select ii.customerid as customerId, ");
			sql.append(" ii.fullname as customerName, ");
			sql.append(" getcerttypename(ii.certtype) as certType, ");
			sql.append(" ii.certid as certId, ");
			sql.append(" ii.mobiletelephone as mobilePhone, ");
			sql.append(" ii.emailadd as email ");
			sql.append(" from ind_info ii ");
			// The constant 1 = 1 lets every optional filter be appended with a leading "and"
			// whatever combination is present.
			sql.append(" where 1 = 1 ");
			// Example: certId "X1" and customerName "Li" give where 1 = 1 and ii.certid = 'X1' and
			// ii.fullname = 'Li'.
			if (!"".equals(certId)) {
				sql.append(" and ii.certid = '" + escapeSql(certId) + "' ");
			}
			if (!"".equals(customerId)) {
				sql.append(" and ii.customerid = '" + escapeSql(customerId) + "' ");
			}
			if (!"".equals(customerName)) {
				sql.append(" and ii.fullname = '" + escapeSql(customerName) + "' ");
			}
			if (!"".equals(certType)) {
				// The certType filter is compared with the output of getcerttypename, the same
				// form the select returns, not with the raw certtype column.
				sql.append(" and getcerttypename(ii.certtype) = '" + escapeSql(certType) + "' ");
			}
			rs = sqlca.getASResultSet(sql.toString());
			res.put("code", "00");
			res.put("message", "成功");
			// Every matching row is added; no match leaves an empty list with code "00".
			while (rs.next()) {
				Map<String, Object> baseInfo = new HashMap<String, Object>();
				Map<String, Object> comprehensiveInfo = new HashMap<String, Object>();
				Map<String, Object> customer = new HashMap<String, Object>();
				baseInfo.put("customerId", rs.getString("customerId"));
				baseInfo.put("customerName", rs.getString("customerName"));
				baseInfo.put("certType", rs.getString("certType"));
				// The certId column is exposed as certNo, and mobilePhone as mobile in
				// comprehensiveInfo.
				baseInfo.put("certNo", rs.getString("certId"));
				comprehensiveInfo.put("mobile", rs.getString("mobilePhone"));
				comprehensiveInfo.put("email", rs.getString("email"));
				customer.put("baseInfo", baseInfo);
				customer.put("comprehensiveInfo", comprehensiveInfo);
				list.add(customer);
			}
			rs.close();
			res.put("data", list);
		} catch (Exception e) {
			e.printStackTrace();
			res.put("code", "01");
			res.put("message", "失败" + e.getMessage() + "，请稍后尝试！");
			// On failure "data" is set explicitly to null instead of holding a partly filled list.
			res.put("data", null);
		} finally {
			if (sqlca != null) {
				try {
					sqlca.conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		System.out.println("返回：" + JSONObject.valueToString(res));
		return res;
	}

	// Doubles single quotes so a value cannot end the SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
