/*
 * Contract for a logic check that turns string inputs into named lists of messages, using one
 * transaction.
 */
package com.velvora.app.logicCheck;

import com.velvora.are.sql.Transaction;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ILogicCheck
 */
public interface ILogicCheck {
	public HashMap<String,ArrayList<String>> getLogicHashMap(ArrayList<String> checkValue, Transaction Sqlca) throws Exception;
}
