/*
 * Loads every static configuration cache in a fixed order over one connection, starting with the
 * business date read from PLOAN_SETUP. It keeps that date for later calls, and its IConfigLoader
 * entry point always forces a full reload.
 */
package com.velvora.account.sysconfig;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.config.loader.IConfigLoader;
import com.velvora.impl.szpab.esb.JSONConfig;
import com.velvora.impl.szpab.esb.XMLConfig;
import com.velvora.impl.szpab.interfaces.JSONGetClient;
import com.velvora.impl.szpab.interfaces.JSONPostClient;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SystemConfig implements IConfigLoader{
	private static String businessDate = null;

	public SystemConfig(){
		
	}
	
	/**
	 * If any loader throws, the rest of the sequence is skipped and those caches keep their old
	 * contents. The two JSON clients are always reloaded, whatever reload says.
	 */
	public static void loadSystemConfig(boolean reload, Connection sqlca) throws Exception {
		getBusinessDate(sqlca);
		RepayTypeConfig.loadConfig(reload, sqlca);
		InterestRateConfig.loadRateInfoFromDB(reload, sqlca);
		LoanChangeConfig.initLoanChangeConfig(sqlca);
		LedgerSubjectConfig.loadLedgerInfoFromDB(reload, sqlca);
		BusinessTypeConfig.loadConfig(reload, sqlca);
		OrgInfoConfig.loadConfig(reload, sqlca);
		JSONConfig.loadOCIConfig(reload);
		JSONGetClient.loadJSONConfig(true);
		JSONPostClient.loadJSONConfig(true);
		LedgerValuePool.loadLedgerInfoFromDB(reload, sqlca);
		XMLConfig.loadOCIConfig(reload);
	}

	/**
	 * Only returns the cached date and throws until getBusinessDate(Connection) has succeeded
	 * once.
	 */
	public static String getBusinessDate() throws Exception {
		if ((businessDate == null) || ("".equals(businessDate)))
			throw new Exception("系统日期未初始化！");
		return businessDate;
	}

	/**
	 * Caches and returns curdeductdate from the first PLOAN_SETUP row; with no rows it throws and
	 * the cached date stays as it was.
	 */
	public static String getBusinessDate(Connection sqlca) throws Exception {
		if ((businessDate != null) && (!"".equals(businessDate)));
		String sql = "select curdeductdate from PLOAN_SETUP";
		PreparedStatement ps = sqlca.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			businessDate = rs.getString("curdeductdate");
			rs.close();
			ps.close();
			return businessDate;
		}
		rs.close();
		ps.close();
		throw new Exception("系统日期未定义");
	}
	
	/**
	 * Ignores the transaction wrapper apart from its connection and always returns null.
	 */
	public ASValuePool loadConfig(Transaction Sqlca) throws Exception{
		loadSystemConfig(true, Sqlca.conn);
		return null;
	}
}
