/*
 * Base type for request handlers: each handler holds a database Transaction and a map of request
 * parameters and builds its answer as a JSONArray in run(). The Controller in this package tree
 * creates subclasses reflectively through the two-argument constructor, then calls run() once.
 */
package com.pingan.rcpm.action;

import com.velvora.are.sql.Transaction;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;

public abstract class Action {

	private static final long serialVersionUID = 1L;

	private static Log log = LogFactory.getLog(Action.class);

	/**
	 * Shared with subclasses; no null check is made, so the value passed in is used as given.
	 */
	public Transaction sqlca;

	public HashMap<String, String> paraMap;

	/**
	 * <p>
	 * 结果处理类
	 * </p>
	 */
	public Action(Transaction t) {
		this.sqlca = t;
	}

	/**
	 * Subclasses need a public constructor with this signature, because the Controller looks it up
	 * with getConstructor and these parameter types.
	 */
	public Action(Transaction t, HashMap<String, String> paraMap) {

		this.sqlca = t;

		this.paraMap = paraMap;

		log.debug("Action加载成功。。。");
	}

	/**
	 * 运行时方法
	 * 
	 * @return
	 */
	public abstract JSONArray run();

	/**
	 * @param paraMap the paraMap to set
	 */
	public void setParaMap(HashMap<String, String> paraMap) {
		// Replaces the map wholesale; the one-argument constructor leaves paraMap null until this
		// is called.
		this.paraMap = paraMap;
	}

	/**
	 * 释放对象
	 */
	public void close() {
	}
}
