package com.velvora.app.logicCheck;

import com.velvora.are.sql.Transaction;

import java.util.ArrayList;
import java.util.HashMap;

/** 
 * <b>接口ILogicCheck</b>
 * <ol>该接口为业务逻辑校验的超级接口</ol>
 */
public interface ILogicCheck {
	
	/**
	 * <p>
	 * 名称:getLogicHashMap
	 * <ol>作用：返回校验结果MAP</ol>
	 * <ol>传入类型：(ArrayList&lt;String&gt;, Transaction)</ol>
	 * <ol>输出类型：HashMap&lt;String, ArrayList&lt;String&gt;&gt;</ol>
	 * </p>
	 */	
	public HashMap<String,ArrayList<String>> getLogicHashMap(ArrayList<String> primaryList, Transaction Sqlca) throws Exception;

	
}
