/*
 * Defines a handler that turns a CompositeData request, its ESBTransaction and a SQL transaction
 * into a CompositeData reply.
 */
package com.velvora.impl.szpab.interfaces;

import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.dc.eai.data.CompositeData;

public interface IExecuteUnit {
	/**
	 * @Description 柜面请求外围接口处理
	 */
	public CompositeData execute(CompositeData cdRequest,ESBTransaction trans, Transaction sqlca) throws Exception;
}
