/*
 * Contract for DSPS callers: execute builds a request from a string map, and ConnectDSPS sends it
 * and checks the reply.
 */
package com.velvora.app.Score;

import com.velvora.are.sql.Transaction;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用来连接DSPS的接口
 * 
 */
public interface SendToDSPS {

	/**
	 * 
	 * @param response 接收存放的参数
	 * @return
	 * @throws Exception
	 */
	public JSONObject execute(HashMap<String,String> response,Transaction Sqlca) throws Exception;
	public JSONObject ConnectDSPS(JSONObject response,Transaction Sqlca) throws Exception;
}
