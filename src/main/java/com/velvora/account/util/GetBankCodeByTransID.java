/*
 * Looks up account codes in the transaction-to-account mapping returned by
 * LedgerSubjectConfig.getTransConfig. That map is keyed by TransConfig with the transaction id as
 * value. Matching is done either on that value or on the config's own ID, optionally choosing by
 * organisation. toSqlString turns a result list into a quoted, comma-separated string for a SQL IN
 * list. Result order follows HashMap iteration and is not defined.
 */
package com.velvora.account.util;

import com.velvora.account.entity.TransConfig;
import com.velvora.account.sysconfig.LedgerSubjectConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GetBankCodeByTransID {
	
	/**
	 * 通过交易id获取交易对应的科目集合
	 * @param transID
	 * @return
	 */
	public static ArrayList<String> getBankCodesByTransID(String transID) {
		ArrayList<String> result = new ArrayList<String>();
		
		HashMap transHashMap = LedgerSubjectConfig.getTransConfig();
		Iterator iterator = transHashMap.keySet().iterator();
		while (iterator.hasNext()) {
			TransConfig config = (TransConfig) iterator.next();
			// The key is the config and the value is the transaction id, so the whole map is
			// scanned for every call.
			String transID_Temp = (String) transHashMap.get(config);           //key为科目配置，value为交易id
			if (transID_Temp.equals(transID)) {
					result.add(config.getBankCodeNo());                        //循环对比，符合条件的科目保留
			}
		}
		
		return result;
	}
	public static String getBankCodesByTransIDtoString(String transID) {
		return toSqlString(getBankCodesByTransID(transID));
	}

	/**
	 * 通过"标识id"获取交易对应的科目集合
	 * @param ID
	 * @return ArrayList<String>
	 */
	public static ArrayList<String> getBankCodesByID(String ID) {
		ArrayList<String> result = new ArrayList<String>();
		
		HashMap transHashMap = LedgerSubjectConfig.getTransConfig();
		Iterator iterator = transHashMap.keySet().iterator();
		while (iterator.hasNext()) {
			TransConfig config = (TransConfig) iterator.next();
			if (config.getID().equals(ID) ) {
				result.add(config.getBankCodeNo());
			}
		}
		
		return result;
	}
	/**
	 * 通过标识"ID"获取交易对应的科目集合（优先取输入机构号的科目，其次取机构号为1的科目）
	 * @param ID
	 * @param orgID
	 * @return ArrayList<String>
	 */
	public static ArrayList<String> getBankCodesByID(String ID,String orgID) {
		ArrayList<String> result= new ArrayList<String>();
		
		HashMap transHashMap = LedgerSubjectConfig.getTransConfig();
		Iterator iterator = transHashMap.keySet().iterator();
		while (iterator.hasNext()) {
			TransConfig config = (TransConfig) iterator.next();
			if (config.getID().equals(ID) ) {
				String ledgerSubject = "";
				if( config.getOrgID().equals(orgID) ){
					ledgerSubject = config.getBankCodeNo();
				}
				// The entry for org "1" is used only when the config did not match orgID.
				if( ("".equals(ledgerSubject)) && (config.getOrgID().equals("1")) ){
					ledgerSubject = config.getBankCodeNo();
				}
				// One entry is added for every config with a matching ID. A config that matches
				// neither org adds an empty string.
				result.add(ledgerSubject);
			}
		}
		
		return result;
	}
	public static String getBankCodesByIDtoString(String ID) {
		return toSqlString(getBankCodesByID(ID));
	}
	
	//循环拼接科目字符串
	public static String toSqlString(ArrayList<String> bankCodes) {
		String bankCodesString = "";
		for (int i=0; i<bankCodes.size(); i++) {
			// Each code is wrapped in single quotes and commas go only between items, e.g. [A, B]
			// gives 'A','B'.
			bankCodesString += "'" + bankCodes.get(i) + "'";
			if (i < bankCodes.size()-1) {
				bankCodesString += ",";
			}
		}
		if ("".equals(bankCodesString)) {
			// An empty list becomes '' so that an IN clause built from it is still well formed.
			bankCodesString = "''";
		}
		return bankCodesString;
	}
}
