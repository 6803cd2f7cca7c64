/*
 * Declares two methods that implementers provide, each taking request data plus a Transaction and
 * returning a JSONObject.
 */
package com.velvora.impl.szpab.interfaces;

import com.velvora.are.sql.Transaction;

import java.util.HashMap;

import org.json.JSONObject;

public interface SendToDSPS {
	public JSONObject execute(HashMap<String,String> requestDSPSMap, Transaction Sqlca) throws Exception;
	public JSONObject ConnectDSPS(JSONObject requestDSPSJSON, Transaction Sqlca)throws Exception;
}
