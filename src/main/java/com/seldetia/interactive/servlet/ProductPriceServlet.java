/*
 * Looks up the fee and rate pricing for one product and returns it as JSON. Six upper-case request
 * keys are read, the current deduction date is taken from ploan_setup, and business_fee_define is
 * queried for a row valid on that date. The first matching row fills five rate fields with RetCode
 * SUC000. No match, or any non-JSON exception, gives F00001.
 */
package com.seldetia.interactive.servlet;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询产品定价
 */
public class ProductPriceServlet {
	public JSONObject handel(HttpServletRequest request_p, JSONObject json_p) {

		// 贷款期限
		String loanTerm = "";
		// 产品编号
		String productNo = "";
		// 客户类型
		String customerType = "";
		// 地区代码
		String area = "";
		// 渠道编号
		String lineId = "";
		// 主产品
		String primaryProduct = "";

		// 手续费率 /管理费率 /三方费用 /年化综合费率/ 年化利率
		String riskRate = "";
		String manageRate = "";
		String partnerRate = "";
		String annualTotalRate = "";
		String annualAverageRate = "";

		// 上位程序传入的json
		for (Iterator<?> it = json_p.keys(); it.hasNext();) {
			String key = it.next().toString();
			if (json_p.get(key) == null) {
				continue;
			} else if ("LINEID".equals(key)) {
				lineId = DataConvert.toString(json_p.getString(key));
			} else if ("CUSTOMERTYPE".equals(key)) {
				customerType = DataConvert.toString(json_p.getString(key));
			} else if ("AREA".equals(key)) {
				area = DataConvert.toString(json_p.getString(key));
			} else if ("LOANTERM".equals(key)) {
				loanTerm = DataConvert.toString(json_p.getString(key));
			} else if ("PRODUCTNO".equals(key)) {
				productNo = DataConvert.toString(json_p.getString(key));
			} else if ("PRIMARYPRODUCT".equals(key)) {
				primaryProduct = DataConvert.toString(json_p.getString(key));
			}
		}

		// 返回的Json
		JSONObject returnJson = new JSONObject();

		// 声明数据库连接
		Transaction Sqlca = null;
		// 结果集
		ASResultSet arc = null;
		// 准备当前日期
		String currDate = "";
		// 准备SQL
		String sSql = "";

		try {
			// 数据库连接
			Sqlca = StringTools.getSqlca();

			// Single value from ploan_setup; it is compared as a string with BeginDate and
			// EndDate, both bounds inclusive.
			currDate = DataConvert.toString(Sqlca
					.getString("SELECT curdeductdate from ploan_setup"));

			// Line id, customer type and primary product must match exactly, but area, term and
			// product number are substring LIKE matches. An empty one of these becomes '%%' and so
			// matches any non-null column. The row must also carry @01@ in exclusivetypeno.
			sSql = "select feeproportior,managefee,linesum3,linefeesum,linetoutalfeesum from  business_fee_define bd where lineid = '"
					+ escapeSql(lineId)
					+ "' and customertype = '"
					+ escapeSql(customerType)
					+ "'"
					+ " and operateorgid like '%"
					+ escapeSql(area)
					+ "%' and termmonth like '%"
					+ escapeSql(loanTerm)
					+ "%' and businesstype like '%"
					+ escapeSql(productNo)
					+ "%' and '"
					+ currDate
					+ "' >= BeginDate and '" + currDate + "'<=EndDate and exclusivetypeno like '%@01@%' and PrimaryProduct = '" + escapeSql(primaryProduct) + "'";

			// 执行SQL
			arc = Sqlca.getASResultSet(sSql);

			// 结果集是否为空
			if (arc.next()) {
				// Only the first row is read, even when several rows match.
				riskRate = DataConvert.toString(arc
						.getString("feeproportior"));
				manageRate = DataConvert.toString(arc
						.getString("managefee"));
				partnerRate = DataConvert.toString(arc
						.getString("linesum3"));
				// ANNUALTOTALRATE comes from linetoutalfeesum and ANNUALAVERAGERATE from
				// linefeesum.
				annualTotalRate = DataConvert.toString(arc
						.getString("linetoutalfeesum"));
				annualAverageRate = DataConvert.toString(arc
						.getString("linefeesum"));
					

				returnJson.put("RetCode", "SUC000");
				returnJson.put("RetMsg", "成功获取到产品定价!");
				returnJson.put("PARTNERRATE", partnerRate);
				returnJson.put("RISKRATE", riskRate);
				returnJson.put("MANAGERATE", manageRate);
				returnJson.put("ANNUALTOTALRATE", annualTotalRate);
				returnJson.put("ANNUALAVERAGERATE", annualAverageRate);
			} else {
				// Reached when no row matches; no rate keys are put.
				returnJson.put("RetCode", "F00001");
				returnJson.put("RetMsg", "没有查询到合适的产品定价!");
			}
			Sqlca.disConnect();

		} catch (JSONException e) {
			// A JSONException is only printed, so the response keeps whatever keys were put before
			// it.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				returnJson.put("RetCode", "F00001");
				returnJson.put("RetMsg", "查询产品定价失败!");
			} catch (JSONException je) {
				je.printStackTrace();
			}
		} finally {
			try {
				// Runs on every path; if getSqlca threw, Sqlca is null here, and the resulting
				// exception is caught and printed.
				Sqlca.disConnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return returnJson;
	}

	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
