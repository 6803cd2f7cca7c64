/*
 * Static helpers that read values from org.json objects: getString reads one top-level key, and
 * getValue searches nested objects and arrays depth-first for the first matching key.
 */
package com.velvora.impl.szpab.esb;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取JSONOBJECT
 *
 */
public class JSONVAL {
	/**
	 * Returns the value as text, or an empty string when get throws JSONException, as it does for
	 * a missing key.
	 */
	public static String getString(String I_KEY,JSONObject I_jsonObject){
		String rtnValue="";
		try {
			rtnValue=String.valueOf(I_jsonObject.get(I_KEY));
		} catch (JSONException e) {
		}
		return rtnValue;
	}
	/**
	 * Visits keys in the object's iteration order. A matching key returns an object or array as it
	 * is and any other value as a String. Objects under other keys are searched recursively, but
	 * in arrays only the JSONObject elements are searched. Returns null when no key matches.
	 */
	@SuppressWarnings("unchecked")
	public static Object getValue(String KEY,JSONObject Obj){
		Object rtnobj = null;
		for (Iterator iterator = Obj.keys(); iterator.hasNext();) {
			String key = (String) iterator.next();
			Object value = Obj.get(key);
			if (value instanceof JSONObject) {
				if (key.equals(KEY))
					rtnobj = value;
				else
					rtnobj = getValue(KEY,(JSONObject) value);
			}else  if (value instanceof JSONArray) {
				if (key.equals(KEY))
					rtnobj = value;
				else{
					JSONArray arr = (JSONArray) value;
					for(int i = 0; i < arr.length(); i++){
						if (arr.get(i) instanceof JSONObject)
							rtnobj = getValue(KEY,(JSONObject) arr.get(i));
						// Stops at the first array element that gives a match.
						if (rtnobj!=null)break;
					}
				}
			} else {
				if (key.equals(KEY))
					rtnobj = String.valueOf(value);
				else
					continue;
			}
			if (rtnobj!=null)
				break;
		}
		return rtnobj;
	}
}
