/*
 * Declares a handler that maps a JSON request, an XmlTransaction and a SQL transaction to a JSON
 * reply, and it may throw any Exception.
 */
package com.velvora.impl.szpab.interfaces;

import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.XmlTransaction;

import org.json.JSONObject;

public interface IXmlExecuteUnit {
	/**
	 * @Description 其他系统提供XML混合JSONINterface接口处理
	 * @throws Exception 
	 */
	public JSONObject execute(JSONObject cdRequest,XmlTransaction trans, Transaction sqlca) throws Exception;
}
