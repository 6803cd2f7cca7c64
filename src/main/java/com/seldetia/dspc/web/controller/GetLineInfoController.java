/*
 * Serves POST /getLineInfo by reading partnerNo from the JSON body and looking it up as LineID in
 * cl_info_p. The first matching row's columns are copied into a partnerInfo map under
 * "data.partnerInfo", with code "00" and a message. An empty partnerNo returns code "01" before a
 * connection is opened, and any connection that was opened is closed in finally.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.util.JsonUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class GetLineInfoController {

	@RequestMapping(value = "/getLineInfo", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> getCustomerInfoController(HttpServletRequest request, HttpServletResponse response) {
		Transaction sqlca = null;
		ASResultSet rs = null;
		JSONObject jsonObject = null;
		jsonObject = new JSONObject(JsonUtils.readJSONString(request));
		Map<String, Object> res = new HashMap<String, Object>();
		String partnerNo = "";
		// org.json getString throws when partnerNo is absent; the exception is raised outside the
		// try, so it leaves the handler instead of producing a "01" response.
		partnerNo = DataConvert.toString(jsonObject.getString("partnerNo"));
		if ("".equals(partnerNo)) {
			System.out.println("GetLineInfo接口传入的参数有误！");
			res.put("code", "01");
			res.put("message", "失败,GetLineInfo接口传入的参数有误！");
			return res;
		}
		try {
			sqlca = StringTools.getSqlca();
			StringBuilder sql = new StringBuilder(" select LineID as LineID, ");
			sql.append(" PARTNERNAME as partnerName, ");
			sql.append(" DeductMode as deductMode, ");
			sql.append(" Compdefine as compDefine, ");
			sql.append(" Compdes as compDes, ");
			sql.append(" Compaddr as compAddr, ");
			sql.append(" Iscalcpro as isCalcpro, ");
			sql.append(" Isbehalf as isBehalf, ");
			sql.append(" Isbankcorpint as isBankCorpint, ");
			sql.append(" Bankcorpintaddr as bankCorpintAddr, ");
			sql.append(" Notcalinte as notcalinte, ");
			sql.append(" Amtsplitmodes as amtsplitmodes, ");
			sql.append(" Bankintemodle as bankIntemodle, ");
			sql.append(" OrgID as orgId, ");
			sql.append(" Consultflag as consultFlag ");
			sql.append(" from cl_info_p ");
			sql.append(" where 1 = 1 ");
			// By this point partnerNo is non-empty, so the LineID condition is always added.
			if (!"".equals(partnerNo)) {
				// partnerNo is matched against the LineID column, and the result reports LineID
				// back under the name partnerNo.
				sql.append(" and LineID = '" + escapeSql(partnerNo) + "' ");
			}
			rs = sqlca.getASResultSet(sql.toString());
			res.put("code", "00");
			res.put("message", "成功");
			Map<String, Object> lineInfo = new HashMap<String, Object>();
			// Only the first row is used; when nothing matches, "data" is an empty map with no
			// partnerInfo key and code stays "00".
			if (rs.next()) {
				Map<String, Object> partnerInfo = new HashMap<String, Object>();
				// The response keys reuse the select aliases, which have the same letters as the
				// columns apart from case, so the alias list and these getString names must be
				// changed together.
				partnerInfo.put("partnerNo", rs.getString("LineID"));
				partnerInfo.put("partnerName", rs.getString("partnerName"));
				partnerInfo.put("deductMode", rs.getString("deductMode"));
				partnerInfo.put("compDefine", rs.getString("compDefine"));
				partnerInfo.put("compDes", rs.getString("compDes"));
				partnerInfo.put("compAddr", rs.getString("compAddr"));
				partnerInfo.put("isCalcpro", rs.getString("isCalcpro"));
				partnerInfo.put("isBehalf", rs.getString("isBehalf"));
				partnerInfo.put("isBankCorpint", rs.getString("isBankCorpint"));
				partnerInfo.put("bankCorpintAddr", rs.getString("bankCorpintAddr"));
				partnerInfo.put("notcalinte", rs.getString("notcalinte"));
				partnerInfo.put("amtsplitmodes", rs.getString("amtsplitmodes"));
				partnerInfo.put("bankIntemodle", rs.getString("bankIntemodle"));
				partnerInfo.put("orgId", rs.getString("orgId"));
				partnerInfo.put("consultFlag", rs.getString("consultFlag"));
				lineInfo.put("partnerInfo", partnerInfo);
			}
			rs.close();
			res.put("data", lineInfo);
		} catch (Exception e) {
			e.printStackTrace();
			res.put("code", "01");
			res.put("message", "失败" + e.getMessage() + "，请稍后尝试！");
			// On failure "data" is null rather than an empty map, so clients can tell an error
			// from a missing line.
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
