/*
 * Posts JSON text to a URL and parses the reply into an org.json object, then builds two requests
 * on top of that: a cancel call whose RetCode becomes "true" or "false", and a price query whose
 * fields come from a database lookup by serial number. Both go through doPost to the URL in the
 * DSPM_URL property. doPost chooses its timeouts and reply decoding by whether the URL contains
 * "DSPS". Its failures reach callers as a null result, not as exceptions.
 */
package com.seldetia.dspc.util;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.Date;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Description:HttpClient通讯工具类 <br/>
 */
public class HttpClientUtils {
	/**
	 * 请求DSPS、处理结果
	 * 
	 * @param url
	 * @param context
	 * @return
	 */
	public JSONObject doPost(String url, String context) {
		// An empty URL returns null without sending anything, and cancellSign treats that null as
		// a failed call.
		if ("".equals(url)) {
			return null;
		} else {
			// URLs containing "DSPS" get 120-second connect and read timeouts and a UTF-8 reply;
			// all others get 60-second timeouts and a GBK reply that is URL-decoded before
			// parsing.
			if (url.contains("DSPS")) {
				HttpClient httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 120000);
				httpclient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 120000);
				org.apache.http.HttpResponse response = null;
				org.apache.http.HttpEntity resEntity = null;
				JSONObject json = null;
				try {
					HttpPost httppost = new HttpPost(url);
					System.out.println("post:" + httppost);
					// The body is sent as UTF-8 in both branches, whatever charset the reply uses.
					httppost.setEntity(new StringEntity(

					context, "UTF-8"));

					response = httpclient.execute(httppost);
					resEntity = response.getEntity();
					String content = EntityUtils.toString(resEntity, "UTF-8");
					System.out.println("content=====" + content);
					json = new JSONObject(content);
				} catch (Exception e) {
					// Any failure, such as a timeout or a reply that is not JSON, leaves json
					// null, and that null is what gets returned.
					e.printStackTrace();
				}
				System.out.println("请求参数：" + context.toString());

				System.out.println("响应参数：" + json);
				return json;
			} else {
				System.out.println("开始时间：" + new Date().toLocaleString());
				HttpClient httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
				httpclient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				HttpPost httpPost = new HttpPost(url);
				String content = "";
				StringBuffer sb = new StringBuffer();
				org.apache.http.HttpResponse response = null;
				JSONObject json = null;
				InputStream input = null;
				BufferedReader reader = null;

				try {

					httpPost.setEntity(new StringEntity(context, "UTF-8"));
					response = httpclient.execute(httpPost);
					input = response.getEntity().getContent();
					reader = new BufferedReader(new InputStreamReader(input,
							"GBK"));
					String str = null;
					// Lines are joined without separators, so line breaks in the reply are dropped
					// before decoding.
					while ((str = reader.readLine()) != null) {
						sb.append(str);
					}
					content = sb.toString();
					 // URL-decoding turns '+' into a space and %XX sequences into GBK characters;
					 // a '%' not followed by two hex digits throws here and leaves json null.
					 String res =  URLDecoder.decode(content ,"GBK");
					  json = new JSONObject(res);
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("请求参数：" + context.toString());
				System.out.println("响应参数：" + json);
				System.out.println("结束时间：" + new Date().toLocaleString());
				return json;
			}
		}
	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		// Doubling each single quote keeps a quote inside the SQL literal; for example O'Neil
		// becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}

	public String checkUserInBlackList(Transaction Sqlca, String pageContext,
			String certCode) throws Exception {
		// Both sides are upper-cased, so ids match regardless of letter case; a matching row
		// yields 1, which makes the method return "false".
		int iNum = DataConvert
				.toInt(Sqlca
						.getString("select 1 from customer_xiaoxiao cx where upper(cx.certid) = upper('"
								+ escapeSql(certCode) + "')"));
		if (iNum > 0) {
			return "false";
		} else {
			return "true";
		}

	}

	/**
	 * 用例：
	 * JSONObject jsonobj = new JSONObject(); jsonobj.put("TransID",
	 * "CANCELLSIGN"); jsonobj.put("DSPCAPPLYNO", "DS20150626000002");
	 * new HttpClientUtils().cancellSign(jsonobj);
	 * 
	 * @param jsonobj
	 * @return
	 * @throws IOException
	 */
	public String cancellSign(JSONObject jsonobj) throws IOException {
		HttpClientUtils utils = new HttpClientUtils();

		JSONObject json = utils.doPost(EnvTools.getProperty("DSPM_URL"),
				jsonobj.toString());
		// 判断DPSM系统是否返回错误信息
		if (json == null) {
			// This text is returned in place of "true" or "false" when doPost gives null, so
			// callers must handle a third kind of answer.
			return "DSPM系统取消面签异常，请联系管理员";
		}
		// getString throws a JSONException when RetCode is absent, so such a reply leaves this
		// method as an exception rather than as "false".
		if (!json.getString("RetCode").equals("SUC000")) {
			return "false";
		}
		return "true";
	}

	public static void main(String[] args) throws IOException {
		JSONObject jsonobj = new JSONObject();
		jsonobj.put("TransID", "CANCELLSIGN");
		jsonobj.put("DSPCAPPLYNO", "DS20150626000002");
		new HttpClientUtils().cancellSign(jsonobj);
	}

	public JSONObject getProductPrice(String serialNo, String loanTerm,
			String productNo) {
		// 获取申请中的产品编号信息
		ASResultSet rs = null;
		String sSql = "";
		Transaction Sqlca=null;
		// 价格类型
		String sPriceType = "";
		// 申请类型
		String sCustomertype = "";
		//地区
		String sArea = "";
		//线别
		String sLineid = "";
		String sPricingType = "";
		try {
			Sqlca = StringTools.getSqlca();
			// 查出申请类型、所属地区
			sSql = "select ci.dspccustomertype CustomerType,ii.pricingtype,al.queryorg,al.orgid from apply_loan_info al,ind_info ii,customer_info ci where serialno = '"
					+ escapeSql(serialNo)
					+ "' "
					+ "and al.customerid = ii.customerid and al.customerid = ci.customerid ";
			rs = Sqlca.getASResultSet(sSql);
			// If several rows match, each overwrites the previous values and the last row wins;
			// with no row every value stays empty.
			while (rs.next()) {
				sCustomertype = DataConvert.toString(rs
						.getString("CustomerType"));
				sPricingType = DataConvert.toString(rs.getString("pricingtype"));
				sLineid = DataConvert.toString(rs.getString("queryorg"));
				sArea = DataConvert.toString(rs.getString("orgid"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭连接
			if (rs != null) {
				// The connection is closed together with the result set, inside this null check.
				try {
					rs.close();
					Sqlca.conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The stored pricing type takes precedence; for example pricingtype "1" gives "020" and
		// skips the CustomerType mapping below.
		if ("3".equals(sPricingType)) {
			sPriceType = "060";
		} else if ("1".equals(sPricingType)) {
			sPriceType = "020";
		} else if ("2".equals(sPricingType)) {
			sPriceType = "010";
		}

		// CustomerType decides only when pricingtype is not 1, 2 or 3: for example "01010" gives
		// "020", and an unmatched value leaves CUSTOMERTYPE empty in the request.
		if ("".equals(sPriceType)) {
			// 根据CustomerType匹配价格类型
			if ("020".equals(sCustomertype)) {
				sPriceType = "060";
			} else if ("01020".equals(sCustomertype)
					|| "01010".equals(sCustomertype)) {
				sPriceType = "020";
			} else if ("01030".equals(sCustomertype)) {
				sPriceType = "010";
			}
		}
		HttpClientUtils utils = new HttpClientUtils();
		JSONObject req = new JSONObject();
		req.put("TransID", "PRODUCTPRICE");
		req.put("LINEID", sLineid);
		req.put("CUSTOMERTYPE", sPriceType);
		req.put("AREA", sArea);
		req.put("LOANTERM", loanTerm);
		req.put("PRODUCTNO", productNo);
		// The reply is returned unchanged; null means the URL was empty or the call failed.
		JSONObject json = utils.doPost(EnvTools.getProperty("DSPM_URL"),
				req.toString());
		return json;
	}

}
