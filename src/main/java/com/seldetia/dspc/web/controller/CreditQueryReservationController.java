/*
 * Accepts a JSON body describing a credit-query reservation, checks required fields, and inserts
 * one row into credit_query_record. Fields are read from the JSON by exact key. USERID,
 * CUSTOMERNAME, CERTNO, QUERYTIME and QUERYCODE must be non-empty, while CUSTOMERID may stay
 * empty. A missing field gives F00005 without opening a connection, any exception gives F00001,
 * and otherwise SUC000 is returned after commit.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.util.JsonUtils;

import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller()
public class CreditQueryReservationController {
	@RequestMapping(value = "/CreditQueryRecordSave", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> insertInvestigation(HttpServletRequest request) {
		System.out.println("-----");

		Map map = new HashMap();

		String userid = "";// 用户id
		String customerId = "";// 客户号
		String customerName = "";// 客户姓名
		String certNo = "";// 证件号码
		String queryTime = "";// 查询时间
		String queryCode = "";// 查询码
		String retCode = "SUC000";// 返回码 默认成功
		String retMsg = "成功";// 返回信息 默认成功

		Transaction sqlca = null;
		try {

			JSONObject jsonobj = new JSONObject(
					JsonUtils.readJSONString(request));

			Iterator iterator = jsonobj.keys();
			String key = "";
			while (iterator.hasNext()) {
				key = iterator.next().toString();
				if (jsonobj.get(key) == null) {
					continue;
				}

				// Keys other than these six are ignored, and matching is case-sensitive, so a key
				// written "userid" is never read.
				if ("USERID".equals(key)) {
					userid = DataConvert.toString(jsonobj.getString("USERID"));
					continue;
				}
				if ("CUSTOMERID".equals(key)) {
					customerId = DataConvert.toString(jsonobj
							.getString("CUSTOMERID"));
					continue;
				}
				if ("CUSTOMERNAME".equals(key)) {
					customerName = DataConvert.toString(jsonobj
							.getString("CUSTOMERNAME"));
					continue;
				}
				if ("CERTNO".equals(key)) {
					certNo = DataConvert.toString(jsonobj.getString("CERTNO"));
					continue;
				}
				if ("QUERYTIME".equals(key)) {
					queryTime = DataConvert.toString(jsonobj
							.getString("QUERYTIME"));
					continue;
				}
				if ("QUERYCODE".equals(key)) {
					queryCode = DataConvert.toString(jsonobj
							.getString("QUERYCODE"));
					continue;
				}
			}

			// 必输项校验
			StringBuilder srr = new StringBuilder();
			// Each missing field name is appended with a full-width comma. For example, missing
			// USERID and CERTNO gives "USERID，CERTNO，", and the trailing comma is cut off when the
			// message is logged.
			if ("".equals(userid)) {
				srr.append("USERID，");
			}
			if ("".equals(customerName)) {
				srr.append("CUSTOMERNAME，");
			}
			if ("".equals(certNo)) {
				srr.append("CERTNO，");
			}
			if ("".equals(queryTime)) {
				srr.append("QUERYTIME，");
			}
			if ("".equals(queryCode)) {
				srr.append("QUERYCODE，");
			}

			System.out.println("srr.length=" + srr.length());

			if (srr.length() > 0) {
				retCode = "F00005";
				retMsg = "参数缺失或有误";
				System.out.println(srr.substring(0, srr.length() - 1).toString()
						+ "为空，请查证后再提交！");
			} else {
				// The connection is obtained only after validation passes, so on the F00005 path
				// sqlca stays null and the finally block does nothing.
				sqlca = StringTools.getSqlca();
				String inputTime = DateTools.getCurrentTime();
				// 生成主键
				String serialNo = DBFunction.getSerialNo("CREDIT_QUERY_RECORD",
						"serialno", sqlca);

				// 新增征信查询预约信息记录
				String sql = "insert into credit_query_record (SERIALNO, CUSTOMERID, CUSTOMERNAME, CERTID, USERID, QUERYTIME, INPUTTIME, INPUTUSER, QUERYCODE, QUERYSTATUS) "
						+ "values (?, ?, ?, ?, ?, ?, ?, 'OPS', ?, '0')";
				System.out.println("插入征信查询预约信息记录----" + sql);
				try (PreparedStatement ps = sqlca.conn.prepareStatement(sql)) {
					ps.setString(1, serialNo);
					ps.setString(2, customerId);
					ps.setString(3, customerName);
					ps.setString(4, certNo);
					ps.setString(5, userid);
					ps.setString(6, queryTime);
					ps.setString(7, inputTime);
					ps.setString(8, queryCode);
					ps.executeUpdate();
				}

				// The commit comes before the rollback in finally, so after success the rollback
				// has nothing pending. When an exception occurs, that rollback discards the
				// uncommitted insert.
				sqlca.conn.commit();

			}

			map.put("RetCode", retCode);
			map.put("RetMsg", retMsg);
			System.out.println("CreditReportController.CreditQueryRecordSave()---"
					+ map.toString());
			return map;
		} catch (Exception e) {
			map.put("RetCode", "F00001");
			map.put("RetMsg", "失败");

			e.printStackTrace();
		} finally {
			if (sqlca != null) {
				try {
					sqlca.conn.rollback();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					sqlca.conn.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Reached only after the catch block has set the failure code.
		return map;
	}
	
}
