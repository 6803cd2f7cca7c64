/*
 * Serves POST /getOrgInfo by reading orgId and orgName from the JSON body and querying org_info
 * with an AND clause for each non-empty one. Each matching row is returned as a map with a
 * baseInfo entry holding orgId, orgName and mainframeexgId, collected in a list under "data".
 * Having both filters empty gives code "01" before a connection is opened, and any connection that
 * was opened is closed in finally.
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
public class GetOrgInfoController {

	@RequestMapping(value = "/getOrgInfo", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> getCustomerInfoController(HttpServletRequest request, HttpServletResponse response) {
		Transaction sqlca = null;
		ASResultSet rs = null;
		JSONObject jsonObject = null;
		jsonObject = new JSONObject(JsonUtils.readJSONString(request));
		Map<String, Object> res = new HashMap<String, Object>();
		String orgId = "";
		String orgName = "";
		// Only the orgId and orgName keys are used; a value whose string form is the text "null"
		// is treated as empty.
		Iterator<String> keyIt = jsonObject.keys();
		while (keyIt.hasNext()) {
			String key = keyIt.next().toString().trim();
			if (jsonObject.get(key) == null) {
				continue;
			}
			if ("orgId".equals(key)) {
				String cardNoTmp = DataConvert.toString(JSONVAL.getString("orgId", jsonObject));
				orgId = "null".equals(cardNoTmp) ? "" : cardNoTmp;
			} else if ("orgName".equals(key)) {
				String cardNoTmp = DataConvert.toString(JSONVAL.getString("orgName", jsonObject));
				orgName = "null".equals(cardNoTmp) ? "" : cardNoTmp;
			}
		}
		// Either filter alone is enough; both are required to be absent for the request to be
		// rejected.
		if ("".equals(orgId) && "".equals(orgName)) {
			System.out.println("GetOrgInfo接口传入的参数有误！");
			res.put("code", "01");
			res.put("message", "失败,GetOrgInfo接口传入的参数有误!");
			return res;
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			sqlca = StringTools.getSqlca();
			StringBuilder sql = new StringBuilder(" select ORGID, ");
			sql.append(" ORGNAME, ");
			sql.append(" MAINFRAMEEXGID ");
			sql.append(" from org_info ");
			// The leading space is unnecessary here because the previous fragment ends with one; 1
			// = 1 lets each filter start with "and".
			sql.append("where 1 = 1 ");
			// Example: orgId "001" and orgName empty give where 1 = 1 and ORGID = '001'.
			if (!"".equals(orgId)) {
				sql.append(" and  ORGID = '" + escapeSql(orgId) + "' ");
			}
			if (!"".equals(orgName)) {
				sql.append(" and  ORGNAME = '" + escapeSql(orgName) + "' ");
			}
			rs = sqlca.getASResultSet(sql.toString());
			res.put("code", "00");
			res.put("message", "成功");
			// Every matching row is collected; no match returns an empty list with code "00".
			while (rs.next()) {
				Map<String, Object> org = new HashMap<String, Object>();
				Map<String, Object> baseInfo = new HashMap<String, Object>();
				baseInfo.put("orgId", rs.getString("ORGID"));
				baseInfo.put("orgName", rs.getString("ORGNAME"));
				baseInfo.put("mainframeexgId", rs.getString("MAINFRAMEEXGID"));
				org.put("baseInfo", baseInfo);
				list.add(org);
			}
			rs.close();
			res.put("data", list);
		} catch (Exception e) {
			e.printStackTrace();
			res.put("code", "01");
			res.put("message", "失败" + e.getMessage() + "，请稍后尝试！");
			// On failure "data" is explicitly null alongside code "01".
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
