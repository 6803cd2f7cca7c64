/*
 * Caches the active TransChannel code entries from code_library as itemno-to-relativecode pairs in
 * one ASValuePool, stored under the key "POOL.KEY". The pool is loaded once, or again on
 * forceReload, and getValuePool returns null until the first load.
 */
package com.velvora.account.sysconfig;

import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class LedgerValuePool {
	private static boolean haveLoaded = false; //配置是否已加载标志
	
	private static HashMap<String,ASValuePool> ValuePool=null;//交易渠道配置,key="POOL.KEY"，value=ASValuePool(itemno→relativecode)
	
	/**
	 * 从数据库中加载各项参数；加载后的参数放置在类变量中，用各类get方法取得
	 * @param forceReload
	 * @param connection
	 * @throws Exception
	 */
	public static void loadLedgerInfoFromDB(boolean forceReload,Connection connection) throws Exception {
		if(forceReload || !haveLoaded){
			HashMap<String,ASValuePool> ValuePoolMap=new HashMap<String,ASValuePool>();
			
			// Entries are set in sortno order; a repeated itemno replaces the earlier value under
			// the pool's setAttribute semantics.
			ASValuePool vp = new ASValuePool();
			PreparedStatement stat2=connection.prepareStatement("select itemno,relativecode from code_library cl where cl.codeno='TransChannel' and cl.isinuse='1' order by cl.sortno");
			ResultSet rs2=stat2.executeQuery();
			while(rs2.next()){
				vp.setAttribute(rs2.getString("itemno"),DataConvert.toString(rs2.getString("relativecode")));
			}
			rs2.close();
			stat2.close();
			
			ValuePoolMap.put("POOL.KEY", vp);
			
			// The field is replaced only after the query finishes, so a failing query leaves the
			// previous pool in place.
			ValuePool = ValuePoolMap;
			
			haveLoaded = true;
		}
	}

	public static HashMap<String,ASValuePool> getValuePool() {
		return ValuePool;
	}
}
