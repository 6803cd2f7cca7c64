/*
 * Serves POST /getBusinessType by reading productNo and an optional sortNo from the JSON body and
 * querying BUSINESS_TYPE over a connection from StringTools.getSqlca. It returns a map with code
 * "00" or "01", a message and, on success, the product fields under "data". A missing productNo is
 * rejected before any database work, and the connection is closed in finally on both outcomes.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.seldetia.dspc.util.JsonUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class GetBusinessTypeController {

	@RequestMapping(value = "/getBusinessType", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> getCustomerInfoController(HttpServletRequest request, HttpServletResponse response) {
		Transaction sqlca = null;
		ASResultSet rs = null;
		JSONObject jsonObject = null;
		jsonObject = new JSONObject(JsonUtils.readJSONString(request));
		Map<String, Object> res = new HashMap<String, Object>();
		String productNo = "";
		String sortNo = "";
		// Only the productNo and sortNo keys are read and other keys are skipped; a value whose
		// string form is the text "null" is stored as empty, so it counts as not supplied.
		Iterator<String> keyIt = jsonObject.keys();
		while (keyIt.hasNext()) {
			String key = keyIt.next().toString().trim();
			if (jsonObject.get(key) == null) {
				continue;
			}
			if ("productNo".equals(key)) {
				String cardNoTmp = DataConvert.toString(JSONVAL.getString("productNo", jsonObject));
				productNo = "null".equals(cardNoTmp) ? "" : cardNoTmp;
			} else if ("sortNo".equals(key)) {
				String cardNoTmp = DataConvert.toString(JSONVAL.getString("sortNo", jsonObject));
				sortNo = "null".equals(cardNoTmp) ? "" : cardNoTmp;
			}
		}
		// productNo is required, while sortNo only narrows the query.
		if ("".equals(productNo)) {
			System.out.println("GetBusinessType接口传入的参数有误！");
			res.put("code", "01");
			res.put("message", "失败,GetBusinessType接口传入的参数有误！");
			return res;
		}
		try {
			sqlca = StringTools.getSqlca();
			// Example: productNo "P01" with sortNo "2" gives where TYPENO='P01' and SortNo = '2';
			// without sortNo only the TYPENO test remains.
			StringBuilder sql = new StringBuilder(" select TYPENO as productNo, ");
			sql.append(" SortNo as SortNo , ");
			sql.append(" TypeName as productName, ");
			// productType is a constant empty literal in the select list, not a table column.
			sql.append(" '' as productType ");
			sql.append(" from  BUSINESS_TYPE  ");
			sql.append(" where TYPENO='" + escapeSql(productNo) + "' ");
			if (!"".equals(sortNo)) {
				sql.append(" and  SortNo = '" + escapeSql(sortNo) + "' ");
			}
			rs = sqlca.getASResultSet(sql.toString());
			res.put("code", "00");
			res.put("message", "成功");
			Map<String, Object> product = new HashMap<String, Object>();
			// Only the first matching row is read; with no match, "data" is an empty map and code
			// stays "00".
			if (rs.next()) {
				product.put("productNo", rs.getString("productNo"));
				product.put("sortNo", rs.getString("SortNo"));
				product.put("productName", rs.getString("productName"));
				product.put("productType", rs.getString("productType"));
			}
			rs.close();
			res.put("data", product);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure "data" is never put, so the client gets only code "01" and a message
			// carrying the exception text.
			res.put("code", "01");
			res.put("message", "失败" + e.getMessage() + "，请稍后尝试！");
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
