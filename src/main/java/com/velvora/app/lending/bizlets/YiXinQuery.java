/*
 * Bizlet that takes the SerialNo attribute as a loan number, fetches its record through
 * JSONRequest.getYiXinInfoRecord and returns that JSON object serialized as a string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONRequest;

import org.json.JSONObject;

public class YiXinQuery extends Bizlet{
	public Object run(Transaction sqlca) throws Exception {
		String loan_No = DataConvert.toString((String)this.getAttribute("SerialNo"));
		JSONRequest jsr = new JSONRequest ();
		JSONObject rjObj = new JSONObject();
		rjObj = jsr.getYiXinInfoRecord(loan_No);
		return rjObj.toString();
	}
}
