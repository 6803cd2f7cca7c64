/*
 * Stand-in for the deduct platform's trading client (com.seldetia.external.interaction.TradingInterface): the request
 * map (minus AcceptIP, AcceptPort and KEY) is signed (SIGN = SHA-256 hex of its "key=value" pairs in key order followed
 * by KEY) and posted as JSON to http://AcceptIP:AcceptPort/ (the platform address the callers read from their
 * configuration); the JSON answer (RESULT_CODE, RESULT_MESSAGE, DEAL_STAT, QUERY_MSG ...) is returned as a map.
 */
package com.seldetia.external.interaction;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import com.seldetia.encrypt.tools.SignUtil;
import com.velvora.stub.HttpJson;

public class TradingInterface {
	/** Collection (direct debit) order. */
	public static Map collectionTrade(Map request) throws Exception {
		return send(request);
	}

	/** Result query of one order. */
	public static Map singleTradeQuery(Map request) throws Exception {
		return send(request);
	}

	private static Map send(Map request) throws Exception {
		TreeMap<String, Object> msg = new TreeMap<String, Object>();
		for (Object k : request.keySet()) msg.put(String.valueOf(k), request.get(k));
		String url = "http://" + msg.remove("AcceptIP") + ":" + msg.remove("AcceptPort") + "/";
		Object key = msg.remove("KEY");
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Object> e : msg.entrySet()) text.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue()).append('&');
		msg.put("SIGN", SignUtil.genDigestBySha256(text + (key == null ? "" : key.toString())));
		return new HashMap<String, Object>(HttpJson.post(url, msg));
	}
}
