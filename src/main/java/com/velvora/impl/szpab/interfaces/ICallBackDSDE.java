/*
 * Defines a callback that gets a DecisionResult with the current JSONTransaction and SQL
 * transaction and returns a JSONTransaction.
 */
package com.velvora.impl.szpab.interfaces;

import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.seldetia.api.dto.DecisionResult;

/**
* 描述：决策结果回调接口
*/
public interface ICallBackDSDE {
	public JSONTransaction callBack(DecisionResult dResult,JSONTransaction trans,Transaction sqlca) throws Exception;

}
