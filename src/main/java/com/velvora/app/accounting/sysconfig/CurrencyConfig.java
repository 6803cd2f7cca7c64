/*
 * Loads in-use currency codes from Code_Library into static maps. It answers lookups between the
 * system currency code, the bank (host) currency code, the currency name and the days per year.
 * load must run first. The getters read the maps that load built and throw LoanException when a
 * code or a needed value is missing, except getBaseDays, which has no such check. The static
 * setters let other code replace any map for every caller.
 */
package com.velvora.app.accounting.sysconfig;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.sysconfig.loader.SysConfigLoader;
import com.velvora.are.util.DataConvert;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;

public class CurrencyConfig extends BusinessObject implements Serializable,SysConfigLoader{

	private static final long serialVersionUID = 1L;
	/**
	 * Keys inside each row map are column names exactly as the driver reports them, while the
	 * getters look up BANKNO and ITEMNAME, so they match only when names come back upper-case.
	 */
	private static HashMap<String, HashMap<String, String>> currencyInfo = null;   //以系统的货币代码为单位，存储银行的货币代码、名称、每一年的天数
	
	/**
	 * When rows share one BankNo, only the last one read is kept, and the query has no ORDER BY to
	 * fix which row that is.
	 */
	private static HashMap<String, String> bank2lasCurrency = null;    //以银行的货币代码为单位，存储系统的货币代码
	
	private static HashMap<String, String> baseDaysCurrency = null;   //以系统的货币代码为单位，存储该货币每一年的天数
	
	/**
	 * Constructing an instance empties all three static maps, which discards data from an earlier
	 * load.
	 */
	public CurrencyConfig(){
		currencyInfo = new HashMap<String, HashMap<String, String>>();
		bank2lasCurrency = new HashMap<String, String>();
		baseDaysCurrency = new HashMap<String, String>();
	}
	
	/**
	 * 根据主机币种获取信贷币种
	 * @param bankcurrency 银行货币ID
	 * @return     信贷货币ID
	 * @throws LoanException 获取货币信息失败
	 */
	public static String getLasCurrency(String bankcurrency) throws LoanException {
		String currency = DataConvert.toString(bank2lasCurrency.get(bankcurrency));
		// Throws when the converted value is empty, so an unknown bank code is reported with the
		// same message as a blank mapping.
		if("".equals(currency)){
			throw new LoanException("主机币种："+bankcurrency+"对应的币种不存在(请检查配置信息)！");
		}
		return currency;
	}
	
	/**
	 * 根据货币代码，获取主机币种
	 * @param currency 信贷货币ID
	 * @return 银行货币ID
	 * @throws LoanException 获取货币信息失败
	 */
	public static String getBankCurrency(String currency) throws LoanException{
		HashMap<String, String> hashMap = currencyInfo.get(currency); 		
		if (hashMap==null){
			throw new LoanException("未找到币种："+currency+"对应的配置信息（不存在的币种）！");
		}
		String bankNo = DataConvert.toString(hashMap.get("BANKNO"));
		if("".equals(bankNo)){
			throw new LoanException("币种："+currency+"对应的主机币种不存在(请检查配置信息)！");
		}
		return bankNo;
	}
	/**
	 * 根据货币代码，获取货币名称
	 * @param currency 信贷货币ID
	 * @return 货币名称
	 * @throws LoanException 获取货币信息失败
	 */
	public static String getCurrencyName(String currency) throws LoanException{
		HashMap<String, String> hashMap = currencyInfo.get(currency); 		
		if (hashMap==null){
			throw new LoanException("未找到币种："+currency+"对应的配置信息（不存在的币种）！");
		}
		String currencyName = hashMap.get("ITEMNAME");
		return currencyName;
	}
	/**
	 * 根据货币代码，获取货币每一年的天数
	 * @param currency 信贷货币ID
	 * @return 全年天数
	 * @throws LoanException 获取货币信息失败
	 */
	public static int getBaseDays(String currency)throws LoanException{
		// Throws nothing for an unknown currency; the stored ItemAttribute text is converted as it
		// is, e.g. "365" gives 365.
		int baseDays = DataConvert.toInt(baseDaysCurrency.get(currency));
		return baseDays;
	}

	@Override
	public boolean load(Connection connection) throws Exception {
		currencyInfo = new HashMap<String, HashMap<String, String>>();
		bank2lasCurrency = new HashMap<String, String>();
		baseDaysCurrency = new HashMap<String, String>();
		
		String sql = " select ItemNo,ItemName,BankNo,ItemAttribute from Code_Library where CodeNo = 'Currency' and IsInuse='1'" ;
		PreparedStatement ps = connection.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			// One row feeds all three maps: the system code keys currencyInfo and
			// baseDaysCurrency, and the bank code keys the reverse map.
			String lasCurrency = DataConvert.toString(rs.getString("ItemNo"));
			String bankCurrency = DataConvert.toString(rs.getString("BankNo"));
			String itemAttribute= DataConvert.toString(rs.getString("ItemAttribute"));//全年天数
			HashMap<String, String> hashMap = new HashMap<String, String>();  
			ResultSetMetaData rsmd = rs.getMetaData(); 
			for (int i=1; i<=rsmd.getColumnCount(); i++){											 
					hashMap.put(rsmd.getColumnName(i), rs.getString(rsmd.getColumnName(i)));
			}
			currencyInfo.put(lasCurrency, hashMap);
			bank2lasCurrency.put(bankCurrency, lasCurrency);
			baseDaysCurrency.put(lasCurrency,itemAttribute);
		}
		rs.close();
		ps.close();
		return true;
	}

	public static HashMap<String, HashMap<String, String>> getCurrencyInfo() {
		return currencyInfo;
	}

	public static void setCurrencyInfo(
			HashMap<String, HashMap<String, String>> currencyInfo) {
		CurrencyConfig.currencyInfo = currencyInfo;
	}

	public static HashMap<String, String> getBank2lasCurrency() {
		return bank2lasCurrency;
	}

	public static void setBank2lasCurrency(HashMap<String, String> bank2lasCurrency) {
		CurrencyConfig.bank2lasCurrency = bank2lasCurrency;
	}

	public static HashMap<String, String> getBaseDaysCurrency() {
		return baseDaysCurrency;
	}

	public static void setBaseDaysCurrency(HashMap<String, String> baseDaysCurrency) {
		CurrencyConfig.baseDaysCurrency = baseDaysCurrency;
	}
	
	
}
