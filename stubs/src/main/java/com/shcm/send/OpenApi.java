/*
 * Stand-in for the SMS gateway SDK (com.shcm.send.OpenApi): initialzeAccount keeps the gateway address and account;
 * getBalance and sendOnce post JSON {action, account, authkey, cgid, csid, mobile, content} to that address and read
 * the gateway's JSON answer ({result, remain, total, msgId, errMsg}; a list under "results" for a send).
 */
package com.shcm.send;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.shcm.bean.BalanceResultBean;
import com.shcm.bean.SendResultBean;
import com.velvora.are.ARE;
import com.velvora.stub.HttpJson;

public class OpenApi {
	private static String url;
	private static String account;
	private static String authkey;
	private static int cgid;
	private static int csid;

	public static void initialzeAccount(String url, String account, String authkey, int cgid, int csid) {
		OpenApi.url = url;
		OpenApi.account = account;
		OpenApi.authkey = authkey;
		OpenApi.cgid = cgid;
		OpenApi.csid = csid;
	}

	private static Map<String, Object> message(String action) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("action", action);
		m.put("account", account);
		m.put("authkey", authkey);
		m.put("cgid", cgid);
		m.put("csid", csid);
		return m;
	}

	private static String address() {
		return url != null ? url : ARE.getProperty("SMS_OpenUrl", "http://localhost:18090/sms");
	}

	/** Null when the gateway cannot be reached. */
	public static BalanceResultBean getBalance() {
		try {
			JSONObject r = HttpJson.post(address(), message("getBalance"));
			BalanceResultBean b = new BalanceResultBean();
			b.setResult(r.getIntValue("result"));
			b.setRemain(r.getIntValue("remain"));
			b.setErrMsg(r.getString("errMsg"));
			return b;
		} catch (Exception e) {
			ARE.getLog().error("SMS gateway balance query failed", e);
			return null;
		}
	}

	/** Null when the gateway cannot be reached. */
	public static List<SendResultBean> sendOnce(String mobile, String content, int cgid, int csid, String extno) {
		Map<String, Object> m = message("sendOnce");
		m.put("mobile", mobile);
		m.put("content", content);
		if (cgid != 0) m.put("cgid", cgid);
		if (csid != 0) m.put("csid", csid);
		m.put("extno", extno);
		try {
			JSONObject r = HttpJson.post(address(), m);
			List<SendResultBean> list = new ArrayList<SendResultBean>();
			JSONArray results = r.getJSONArray("results");
			if (results == null) {
				results = new JSONArray();
				results.add(r);
			}
			for (int i = 0; i < results.size(); i++) {
				JSONObject o = results.getJSONObject(i);
				SendResultBean s = new SendResultBean();
				s.setResult(o.getIntValue("result"));
				s.setRemain(o.getIntValue("remain"));
				s.setTotal(o.getIntValue("total"));
				s.setMsgId(o.getLongValue("msgId"));
				s.setErrMsg(o.getString("errMsg"));
				list.add(s);
			}
			return list;
		} catch (Exception e) {
			ARE.getLog().error("SMS gateway send failed", e);
			return null;
		}
	}
}
