/*
 * Stand-in for the YS payment SDK's sender (com.yspay.util.YspaySubmit): syncSend posts the message as JSON (with its
 * msgCode) to YspayConfig.url and reads the answer into the bean its msgCode names (R4101, R2131, R5005, R9001 ...).
 */
package com.yspay.util;

import com.alibaba.fastjson.JSONObject;
import com.velvora.stub.HttpJson;
import com.yspay.consts.YspayConfig;
import com.yspay.msg.base.MsgBase;

public class YspaySubmit {
	public static MsgBase syncSend(MsgBase msg) throws ApiException {
		if (YspayConfig.url == null) throw new ApiException("no url in etc/yspay.properties");
		try {
			JSONObject answer = HttpJson.post(YspayConfig.url, msg);
			Class<?> type = Class.forName("com.yspay.msg.bean." + answer.getString("msgCode"));
			return (MsgBase) answer.toJavaObject(type);
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			throw new ApiException("send " + msg.getMsgCode() + " failed: " + e.getMessage(), e);
		}
	}
}
