/*
 * Caches the active transaction definitions from Trans_action, each with its active accounting
 * entries from Trans_Entry, in a static LinkedHashMap keyed by TransID. loadLedgerInfoFromDB fills
 * the cache, and getTransactionCode serves lookups afterwards. Insertion order follows query
 * order, so iterating either map replays rows as they were read.
 */
package com.velvora.account.sysconfig;

import com.velvora.account.exception.LoanException;
import com.velvora.account.ledger.TransactionCode;
import com.velvora.account.util.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;

/**
 * 记账科目配置信息
 */
public class GjjLedgerSubjectConfig {
	private static boolean haveLoaded = false;

	// 交易编码HashMap
	private static LinkedHashMap<String,com.velvora.account.ledger.TransactionCode> LedgerInfoHashMap = null;
	
	//会计分录HashMap
	private static LinkedHashMap<String,com.velvora.account.ledger.TransEntry> LedgerSubjectHashMap = null;
	
	
	public GjjLedgerSubjectConfig()
	{
	}

	/**
	 * Precondition: the config is loaded; an unknown or inactive TransID throws LoanException.
	 */
	public static TransactionCode getTransactionCode(String transactionCode) throws LoanException
	{
		TransactionCode result = getLedgerInfoHashMap().get(transactionCode);
		if(result==null){
			throw new LoanException("未找到交易类型"+transactionCode+"的定义，错误的交易编号，或者未初始化环境变量!");
		}
		return result;
	}

	
	/**
	 * 加载会计台账配置信息
	 * @param forceLoad 强行加载开关，为true不判断已加载与否，为false为已加载不再加载
	 * @param connection 数据库连接
	 * @throws SQLException
	 */
	public static void loadLedgerInfoFromDB(boolean forceLoad,Connection connection) throws SQLException
	{
		// Without forceLoad a repeat call only logs.
		if(forceLoad||(!haveLoaded))
		{
			// The locals shadow the static fields of the same names. Building into them leaves the
			// published maps untouched until the load completes, and an exception midway keeps the
			// old ones.
			LinkedHashMap<String,com.velvora.account.ledger.TransactionCode> LedgerInfoHashMap = new LinkedHashMap<String,com.velvora.account.ledger.TransactionCode>();
			LinkedHashMap<String,com.velvora.account.ledger.TransEntry> LedgerSubjectHashMap = new LinkedHashMap<String,com.velvora.account.ledger.TransEntry>();
			
			String sql2 = "select TransID,Name,DesCription,ExecuteScript from Trans_action where status = '1'";
			String sql3 = "select TransID,SortID,TeamFlag,Direction,Digest,SubjectNo,Amount,Status,ValidExpression from Trans_Entry"
						+ " where TransID = ? and Status = '1' order by SortID";
			
			// statement3 is prepared once and re-bound for each TransID while rs2 is still open.
			PreparedStatement statement3 = connection.prepareStatement(sql3);
			
			PreparedStatement statement2 = connection.prepareStatement(sql2);
			
			ResultSet rs2 = statement2.executeQuery();
			while(rs2.next())
			{
				String transID = rs2.getString("TransID");
				com.velvora.account.ledger.TransactionCode ledgerInfo = new com.velvora.account.ledger.TransactionCode();
				//全量数据处理
				LedgerInfoHashMap.put(transID, ledgerInfo);
				
				// Fields are set after the object goes into the map; the map holds the same
				// reference, so the setters still take effect.
				ledgerInfo.setTransID(transID);
				ledgerInfo.setName(rs2.getString("Name"));
				ledgerInfo.setDescription(rs2.getString("DesCription"));
				ledgerInfo.setExecuteScript(rs2.getString("ExecuteScript"));
				//会计分录
				LinkedHashMap<String,com.velvora.account.ledger.TransEntry> ledgerSubjectHashMap = new LinkedHashMap<String,com.velvora.account.ledger.TransEntry>();
				
				statement3.setString(1, transID);
				ResultSet rs3 = statement3.executeQuery();
				while(rs3.next())
				{
					// Entries are keyed by SortID and read in SortID order. A duplicate SortID
					// replaces the value but keeps the first position, since re-inserting into a
					// LinkedHashMap does not reorder.
					String sortNo = rs3.getString("SortID");
					com.velvora.account.ledger.TransEntry transEntry = new com.velvora.account.ledger.TransEntry();
					//会计分录配置数据
					ledgerSubjectHashMap.put(sortNo, transEntry);
					
					transEntry.setTransID(rs3.getString("TransID"));
					transEntry.setSortID(rs3.getString("SortID"));
					transEntry.setTeamFlag(rs3.getString("TeamFlag"));
					transEntry.setDirection(rs3.getString("Direction"));
					transEntry.setDigest(rs3.getString("Digest"));
					transEntry.setSubjectNo(rs3.getString("SubjectNo"));
					transEntry.setAmount(rs3.getString("Amount"));
					transEntry.setValidExpression(rs3.getString("ValidExpression"));
				}
				rs3.close();
				
				// Attached only after rs3 is fully read; a transaction with no active entries gets
				// an empty map.
				ledgerInfo.setTransEntryLinkedHashMap(ledgerSubjectHashMap);
			}
			rs2.close();
			statement2.close();
			statement3.close();
			// The class-qualified names are needed here because the locals shadow these fields.
			GjjLedgerSubjectConfig.LedgerInfoHashMap = LedgerInfoHashMap;
			GjjLedgerSubjectConfig.LedgerSubjectHashMap = LedgerSubjectHashMap;
			haveLoaded = true;
			
		}else
		{
			Logger.log("配置已加载，不需重新加载！");
		}
	}

	public static LinkedHashMap<String, TransactionCode> getLedgerInfoHashMap() {
		return LedgerInfoHashMap;
	}

	public static LinkedHashMap<String, com.velvora.account.ledger.TransEntry> getLedgerSubjectHashMap() {
		return LedgerSubjectHashMap;
	}
	
}
