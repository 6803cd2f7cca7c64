/*
 * Declares a handler that maps a JSON request, its JSONTransaction and a SQL transaction to a JSON
 * reply, and it may throw any Exception.
 */
package com.velvora.impl.szpab.interfaces;

import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.JSONTransaction;

import org.json.JSONObject;

public abstract interface IJSONExecuteUnit
{
  public abstract JSONObject execute(JSONObject paramJSONObject, JSONTransaction paramJSONTransaction, Transaction paramTransaction)
    throws Exception;
}
