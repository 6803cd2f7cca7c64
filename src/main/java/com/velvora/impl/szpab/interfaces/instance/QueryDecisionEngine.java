/*
 * Forwards the request to DecisionEngineRcpmNew unless BUSS_TYPE is "1140130". In that case it
 * returns an empty map and sets no return fields. If the engine throws, the exception is caught
 * and RET_CODE 000099 is set with an empty RET_STATUS, and the map as it stood is returned.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能：决策引擎查询
 */
public class QueryDecisionEngine implements IExecuteUnit{

	@Override
	public CompositeData execute(CompositeData incomingCompositeData,ESBTransaction currentTransaction, Transaction sqlTransaction) throws Exception {
		return currentTransaction.getResponseCompositeData(getDataClause(incomingCompositeData,currentTransaction,sqlTransaction), sqlTransaction.conn);
	}
	
	public HashMap<String,ArrayList<HashMap<String,Object>>> getDataClause(CompositeData incomingCompositeData,ESBTransaction currentTransaction, Transaction sqlTransaction) throws Exception {

		HashMap<String,ArrayList<HashMap<String,Object>>> resultMap = new HashMap<String,ArrayList<HashMap<String,Object>>>();	
		try{
			String sBusstype = DataConvert.toString((String)ESBInstance.getValue(incomingCompositeData,"BUSS_TYPE"));
			// 商圈供应链业务不调用决策引擎
			if(!"1140130".equals(sBusstype)){
				DecisionEngineRcpmNew engine = new DecisionEngineRcpmNew();
				resultMap = engine.getDataClause(incomingCompositeData, currentTransaction, sqlTransaction);
			}
		} catch (Exception e) {
			e.printStackTrace();
			currentTransaction.constantsList.put("RET_MSG", "交易出现异常");
			currentTransaction.constantsList.put("RET_STATUS", "");
			currentTransaction.constantsList.put("RET_CODE", "000099");
		}
		return resultMap;
		
	}
}
